package de.norrolio.signplus.client.utils.props.wrapper;

import de.norrolio.signplus.client.utils.props.ResourceCache;

/**
 * Looks up a text in a property file, with a default for a missing key.
 */
public class StringWrapper {

    private String def;

    public StringWrapper withDefault(String def) {
        this.def = def;
        return this;
    }

    public Object get(String key, String file) {
        String value = ResourceCache.get().getProperty(key, file);
        // Only a missing key gives the default; an empty value is returned as it is.
        return value == null ? def : value;
    }
}
