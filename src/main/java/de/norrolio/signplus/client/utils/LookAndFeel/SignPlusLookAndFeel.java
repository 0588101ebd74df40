package de.norrolio.signplus.client.utils.LookAndFeel;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The client's own look and feel ("SignPlusKunststoff"), built on Metal.
 */
public class SignPlusLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "SignPlusKunststoff";
    }

    /**
     * Name and ID are the same text; change them together.
     */
    public String getID() {
        return "SignPlusKunststoff";
    }

    public String getDescription() {
        return "SignPlus look and feel, based on Metal";
    }
}
