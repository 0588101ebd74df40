/*
 * Checks PropertyHandler's lookup in the phtest property set: typed conversion chosen by a numeric
 * type code, the default returned for missing or unparsable values, and how a key is found with
 * and without a section. Going by the assertions, code 0 gives a Boolean, 5 an Integer, 2 a
 * Double, 3 a Float, 7 a list of strings and 10 a Color.
 */
package de.norrolio.signplus.client.businessModel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyHandlerTest {

    private final PropertyHandler ph = new PropertyHandler();

    @Test
    void typeCodesConvertTheValues() {
        assertEquals(Boolean.TRUE, ph.getProperty("Flag", 0, "Sec", "phtest"));
        assertEquals(Boolean.FALSE, ph.getProperty("Off", 0, "Sec", "phtest"));
        assertEquals(42, ph.getProperty("Count", 5, "Sec", "phtest"));
        assertEquals(0.5, ph.getProperty("Ratio", 2, "Sec", "phtest"));
        assertEquals(0.5f, ph.getProperty("Ratio", 3, "Sec", "phtest"));
        assertEquals(List.of("CRS", "UserAdmin", "ParamAdmin"), ph.getProperty("List", 7, "Sec", "phtest"));
        assertEquals(new Color(10, 20, 30), ph.getProperty("Color", 10, "Sec", "phtest"));
    }

    @Test
    void missingValuesGiveTheTypesDefault() {
        assertEquals(Boolean.FALSE, ph.getProperty("None", 0, "Sec", "phtest"));
        // An unparsable Integer value gives the type's default 0, just as a missing one would.
        assertEquals(0, ph.getProperty("Bad", 5, "Sec", "phtest"));
        assertEquals(List.of(), ph.getProperty("None", 7, "Sec", "phtest"));
        assertEquals("", ph.getProperty("None", "Sec", "phtest"));
        // With an explicit default, a missing key returns that default (-1) and not the type's own
        // default.
        assertEquals(-1, ph.getPropertyDef("None", 5, null, "phtest", -1));
        assertEquals(Boolean.TRUE, ph.getProperty("None", true, "Sec"));
    }

    @Test
    void sectionsAndLayersFindTheKey() {
        // An empty section and a null section both look the key up without a section prefix.
        assertEquals("no section", ph.getProperty("Plain", "", "phtest"));
        assertEquals("no section", ph.getProperty("Plain", null, "phtest"));
        assertEquals("admin", ph.getProperty("Text", "Sec", "phtest"));
        // Only is set for Sec just in the common layer, so the lookup falls through to that layer.
        assertEquals("from the common layer", ph.getProperty("Only", "Sec", "phtest"));
    }
}
