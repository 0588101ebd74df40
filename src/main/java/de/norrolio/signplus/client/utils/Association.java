package de.norrolio.signplus.client.utils;

/**
 * A key with the value shown for it, e.g. as an item of a combo box.
 */
public class Association {

    public Object key;

    /**
     * String.valueOf shows a null value as the text "null".
     */
    public Object value;

    public Association(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
