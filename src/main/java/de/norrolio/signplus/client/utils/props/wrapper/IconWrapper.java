package de.norrolio.signplus.client.utils.props.wrapper;

import de.norrolio.signplus.client.businessModel.PropertyHandler;

/**
 * Looks up an icon in a property file, with a default for a missing or unreadable one.
 */
public class IconWrapper {

    private Object def;

    public IconWrapper withDefault(Object def) {
        this.def = def;
        return this;
    }

    public Object get(String key, String file) {
        Object icon = new PropertyHandler().getProperty(key, 11, null, file);
        // Any null from the handler gives the default. The default is null until withDefault is
        // called.
        return icon == null ? def : icon;
    }
}
