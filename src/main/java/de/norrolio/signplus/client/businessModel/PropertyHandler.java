package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.Resource;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Reads the client's configuration. A value is found under {@code section.key} (the key alone
 * when the section is empty) in a property file, {@code SignBase} unless another is named.
 * Typed lookups take a type code: 0 Boolean, 2 Double, 3 Float, 5 Integer, 7 Vector of Strings
 * (separated by white space), 10 Color ("r g b"), 11 ImageIcon, 12 Image (the value is the class
 * path of the image). A missing value gives FALSE, 0, an empty Vector or "" (null for colours
 * and images).
 */
public class PropertyHandler {

    /** default property file */
    public static final String DEFAULT_FILE = "SignBase";

    /** folders searched for a property file, later ones overriding earlier ones key by key */
    private static final String[] FOLDERS = { "de/norrolio/signplus/client/resources/",
            "de/norrolio/adminclient/resources/", "" };

    /**
     * Each file is read once per run and kept; later changes to the files are not seen.
     */
    private static final Hashtable<String, Properties> files = new Hashtable<>();

    /**
     * The raw value of a full key in a file, or null when no layer of the file holds it.
     */
    public static String lookup(String file, String fullKey) {
        // A null or empty file name means the SignBase file.
        return load(file == null || file.isEmpty() ? DEFAULT_FILE : file).getProperty(fullKey);
    }

    /**
     * Synchronized so two threads cannot both build and store the layers of the same file.
     */
    private static synchronized Properties load(String file) {
        Properties props = files.get(file);
        if (props == null) {
            props = new Properties();
            // Properties.load overwrites existing keys, so the bare class-path folder, read last,
            // wins over both resource folders.
            for (String folder : FOLDERS) {
                read(props, folder + file + ".properties");
            }
            // The thin resource path is read after all folders and overrides them key by key.
            if (Resource.strThinResourcePath != null && Resource.strThinResourcePath.length() > 0) {
                String path = Resource.strThinResourcePath;
                // A path "res" gives "res/SignBase.properties"; "res/" gives the same.
                read(props, path + (path.endsWith("/") ? "" : "/") + file + ".properties");
            }
            files.put(file, props);
        }
        return props;
    }

    private static void read(Properties props, String path) {
        // A file missing from a layer is skipped without a message.
        try (InputStream in = PropertyHandler.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                // Read as UTF-8; Properties.load on a plain stream would read ISO-8859-1.
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (IOException e) {
            Globals.getTraceLog().println(1, "PropertyHandler - cannot read " + path, e);
        }
    }

    private static String fullKey(String key, String section) {
        // Key "Topic" in section "Help" gives "Help.Topic".
        return section == null || section.isEmpty() ? key : section + "." + key;
    }

    private static String raw(String key, String section, String file) {
        String value = lookup(file, fullKey(key, section));
        if (value == null) {
            Globals.getTraceLog().println(8, "PropertyHandler - no value for " + fullKey(key, section) + " in "
                    + (file == null ? DEFAULT_FILE : file));
        }
        return value;
    }

    public String getProperty(String key, String section) {
        return getProperty(key, section, (String) null);
    }

    public String getProperty(String key, String section, String file) {
        String value = raw(key, section, file);
        return value == null ? "" : value;
    }

    public Object getProperty(String key, int type, String section) {
        return getProperty(key, type, section, null);
    }

    public Object getProperty(String key, int type, String section, String file) {
        Object value = convert(raw(key, section, file), type);
        // A value that is missing or cannot be converted both give the default of the type.
        return value == null ? missing(type) : value;
    }

    /** A Boolean with the given default when the value is missing. */
    public Object getProperty(String key, boolean def, String section) {
        return getPropertyDef(key, 0, section, Boolean.valueOf(def));
    }

    public String getPropertyDef(String key, String section, String def) {
        String value = raw(key, section, null);
        return value == null ? def : value;
    }

    public Object getPropertyDef(String key, int type, String section, Object def) {
        return getPropertyDef(key, type, section, null, def);
    }

    public Object getPropertyDef(String key, int type, String section, String file, Object def) {
        Object value = convert(raw(key, section, file), type);
        return value == null ? def : value;
    }

    private static Object missing(int type) {
        switch (type) {
            case 0: return Boolean.FALSE;
            case 2: return Double.valueOf(0);
            case 3: return Float.valueOf(0);
            case 5: return Integer.valueOf(0);
            case 7: return new Vector<String>();
            default: return null;
        }
    }

    /** The value converted to the type, or null when it is missing or can't be converted. */
    private static Object convert(String value, int type) {
        if (value == null) {
            return null;
        }
        // Only the conversions use the trimmed text; unknown type codes return the value
        // untrimmed.
        String v = value.trim();
        try {
            switch (type) {
                // Any text other than "1" or "true" gives FALSE, so a Boolean default applies only
                // when the key is missing.
                case 0: return Boolean.valueOf(v.equals("1") || v.equalsIgnoreCase("true"));
                case 2: return Double.valueOf(v);
                case 3: return Float.valueOf(v);
                case 5: return Integer.valueOf(v);
                case 7: return toVector(v);
                case 10: return toColor(v);
                case 11: return loadIcon(v);
                case 12: {
                    ImageIcon icon = loadIcon(v);
                    return icon == null ? null : icon.getImage();
                }
                default: return value;
            }
        }
        catch (NumberFormatException e) {
            Globals.getTraceLog().println(2, "PropertyHandler - not a number: " + value);
            return null;
        }
    }

    private static Vector<String> toVector(String value) {
        Vector<String> list = new Vector<>();
        StringTokenizer tokens = new StringTokenizer(value);
        while (tokens.hasMoreTokens()) {
            list.add(tokens.nextToken());
        }
        return list;
    }

    private static Color toColor(String value) {
        Vector<String> rgb = toVector(value);
        // "255 0 0" gives red; two or four numbers give null.
        return rgb.size() == 3 ? new Color(Integer.parseInt(rgb.get(0)), Integer.parseInt(rgb.get(1)),
                Integer.parseInt(rgb.get(2))) : null;
    }

    /** An image from the class path, looked up as given and then in the resource folders. */
    private static ImageIcon loadIcon(String path) {
        if (path.isEmpty()) {
            return null;
        }
        // Searched from the last folder back, so the path as given is tried first, then the admin
        // and then the client resources.
        for (int i = FOLDERS.length - 1; i >= 0; i--) {
            URL url = PropertyHandler.class.getClassLoader().getResource(FOLDERS[i] + path);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        Globals.getTraceLog().println(2, "PropertyHandler - image not found: " + path);
        return null;
    }
}
