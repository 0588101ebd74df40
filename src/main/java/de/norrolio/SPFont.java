package de.norrolio;

import java.awt.Font;

/**
 * A font built from a property text such as {@code "Dialog-PLAIN-12"} ({@link Font#decode}).
 */
public class SPFont extends Font {

    public SPFont(String description) {
        // Parts of the text that decode can't read fall back to the Font defaults.
        super(Font.decode(description).getAttributes());
    }
}
