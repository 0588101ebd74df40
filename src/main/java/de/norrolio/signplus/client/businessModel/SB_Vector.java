package de.norrolio.signplus.client.businessModel;

import java.util.Vector;

/**
 * A Vector tagged with the type of business object it holds.
 */
public class SB_Vector extends Vector {

    /**
     * Fixed here and never checked against the elements added.
     */
    private final byte type;

    public SB_Vector(byte type) {
        this.type = type;
    }
}
