package de.norrolio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle read from the class path ({@code <baseName>.properties}).
 * The constructor throws {@link MissingResourceException} when there is no such bundle.
 */
public class SPResource {

    private final ResourceBundle bundle;

    public SPResource(String baseName) {
        // getBundle also looks up locale variants of the base name for the default locale.
        bundle = ResourceBundle.getBundle(baseName);
    }

    public SPResource(String baseName, SPTrace log) {
        this(baseName);
        log.println(4, "SPResource - loaded " + baseName);
    }

    /** The value of the key, or the default when the bundle has no such key. */
    public String getString(String key, String def) {
        // Checked first, as getString throws MissingResourceException for an absent key.
        return bundle.containsKey(key) ? bundle.getString(key) : def;
    }
}
