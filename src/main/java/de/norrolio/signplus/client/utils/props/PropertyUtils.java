package de.norrolio.signplus.client.utils.props;

import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for property values.
 */
public class PropertyUtils {

    /** The value of a key that must be configured; null, and an error in the trace, when it is not. */
    public static String getMandatoryProperty(String key, String file) {
        String value = ResourceCache.get().getProperty(key, file);
        if (value == null) {
            // This is only logged, not thrown: the caller receives null and must handle it.
            Globals.getTraceLog().println(1, "PropertyUtils - mandatory property " + key + " missing in " + file);
        }
        return value;
    }

    /** The entries of a comma-separated list, trimmed, without empty ones. */
    public static List<String> splitListOfValues(String value) {
        List<String> list = new ArrayList<>();
        // A null value throws. "a, ,b," gives [a, b].
        for (String entry : value.split(",")) {
            if (!entry.trim().isEmpty()) {
                list.add(entry.trim());
            }
        }
        return list;
    }
}
