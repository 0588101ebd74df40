package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;

/**
 * Entry of the configuration list of SimpleParConfigPanel: an address map item, shown by its id and
 * dirty while the item has unsaved changes.
 */
public class AMI
{
    private final AddressMapItem item;

    public AMI(AddressMapItem item)
    {
        this.item = item;
    }

    public AddressMapItem getItem()
    {
        return item;
    }

    public boolean isDirty()
    {
        // Read from the item on every call, so the entry never holds a stale dirty state.
        return item.changed;
    }

    public String toString()
    {
        // The list shows the item's id as the entry's text.
        return item.id;
    }
}
