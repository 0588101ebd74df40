/*
 * Holds one typed extension value together with its type code and its width on the wire. Each
 * public constructor picks the code and the width for its Java type, and the getter that matches
 * that type casts the stored value back. The field id stays 0 until setFieldId is called, and the
 * content size can be overwritten later.
 */
package de.norrolio.signplus.client.businessModel;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A typed value of an extension: '2' char, '3' short, '4' int, '5' long, '6' date, '7' string
 * ('1', a one-byte value, is read as a char). The content size is the value's width on the wire.
 */
public class SB_ExtendedField {

    private final char type;
    private final Object value;
    /**
     * Not set by any constructor, so it reads 0 until setFieldId assigns it.
     */
    private short fieldId;
    private short contentSize;

    private SB_ExtendedField(char type, Object value, int contentSize) {
        this.type = type;
        this.value = value;
        // The cast to short wraps widths above 32767, so a string of 40000 bytes gets a negative
        // size.
        this.contentSize = (short) contentSize;
    }

    public SB_ExtendedField(char value) {
        this('2', value, 1);
    }

    public SB_ExtendedField(short value) {
        this('3', value, 2);
    }

    public SB_ExtendedField(int value) {
        this('4', value, 4);
    }

    public SB_ExtendedField(long value) {
        this('5', value, 8);
    }

    public SB_ExtendedField(Date value) {
        this('6', value, 11);
    }

    public SB_ExtendedField(String value) {
        // The size counts UTF-8 bytes rather than chars, so "Zürich" is 6 chars but 7 bytes. A
        // null string throws NullPointerException here.
        this('7', value, value.getBytes(StandardCharsets.UTF_8).length);
    }

    public char getType() {
        return type;
    }

    public short getFieldId() {
        return fieldId;
    }

    public void setFieldId(short fieldId) {
        this.fieldId = fieldId;
    }

    public short getContentSize() {
        return contentSize;
    }

    public void setContentSize(short contentSize) {
        this.contentSize = contentSize;
    }

    public char getCharValue() {
        // Each getter casts, so calling one that doesn't match the constructor used throws
        // ClassCastException.
        return (Character) value;
    }

    public short getShortValue() {
        return (Short) value;
    }

    public int getIntegerValue() {
        return (Integer) value;
    }

    public long getLongValue() {
        return (Long) value;
    }

    public Date getDateValue() {
        return (Date) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
