package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.IOException;

/**
 * Contains an address map data object.
 */
public class AddressMapItem extends DataObject implements de.norrolio.adminclient.utils.cache.Cloneable<AddressMapItem> {

    /**
     * Widths in read/write are fixed field sizes; changing one shifts every later field in the
     * record.
     */
    public String machine; // Address-map machine specification;
    public String component; // ... Component specification
    public String file; // ... Configuration file
    public String instance; // Address-map instance specification
    public String commonElement; // Common configuration element
    public String privateElement; // Private configuration element

    /**
     * Flag that marks the Address Map Entry as having unsaved changes.
     */
    public boolean changed = false;

    public AddressMapItem() {
        super();
        // Record type tag for address map items; ConfigurationElement uses '8'.
        type = '9';
    }

    @Override
    public void read(IntelDataInputStream in) throws IOException {
        // Fields must be read in exactly the order write() emits them, with the DataObject
        // validity fields last.
        this.id = in.readBytes(21);
        this.machine = in.readBytes(41);
        this.component = in.readBytes(41);
        this.file = in.readBytes(41);
        this.instance = in.readBytes(41);
        this.commonElement = in.readBytes(21);
        this.privateElement = in.readBytes(21);
        this.oid = in.readIdent();
        super.read(in);
    }

    @Override
    public void write(IntelDataOutputStream out) throws IOException {
        out.writeBytes(id, 21);
        out.writeBytes(machine, 41);
        out.writeBytes(component, 41);
        out.writeBytes(file, 41);
        out.writeBytes(instance, 41);
        out.writeBytes(commonElement, 21);
        out.writeBytes(privateElement, 21);
        out.writeIdent(oid);
        super.write(out);
    }

    /**
     * @return array of the id, machine, component, file, instance, commonconfigelemid, privateconfigelemid
     */
    public Object[] getData() {
        // Array has 9 slots but only 0..6 are filled; 7 and 8 stay null. Elements 5 and 6 are not
        // defaulted to "".
        Object obj[] = new Object[9];
        obj[0] = id != null ? id : "";
        obj[1] = machine != null ? machine : "";
        obj[2] = component != null ? component : "";
        obj[3] = file != null ? file : "";
        obj[4] = instance != null ? instance : "";
        obj[5] = commonElement;
        obj[6] = privateElement;
        return obj;
    }

    /**
     * sets data from the array of values [0] is id, [1]-[6] are the items' data
     * 
     * @param obj - id at [0], then machine, component, file, instance, commonconfigelemid, privateconfigelemid
     */
    public void setData(String obj[]) {
        // Expects at least 7 entries; a shorter array throws ArrayIndexOutOfBoundsException.
        id = obj[0];
        machine = obj[1];
        component = obj[2];
        file = obj[3];
        instance = obj[4];
        commonElement = obj[5];
        privateElement = obj[6];
    }

    @Override
    public String toString() {
        return super.toString() + "machine=" + machine + ", component=" + component + ", file=" + file + ", instance="
                + instance + ", commonElement=" + commonElement + ", privateElement=" + privateElement;
    }

    @Override
    public AddressMapItem clone() {
        // The new item gets its own oid array from the constructor, then that reference is
        // replaced by this item's oid, so both share one array.
        AddressMapItem clone = new AddressMapItem();
        clone.machine = machine;
        clone.component = component;
        clone.file = file;
        clone.instance = instance;
        clone.commonElement = commonElement;
        clone.privateElement = privateElement;
        clone.changed = changed;
        clone.id = id;
        clone.oid = oid;
        return clone;
    }

}
