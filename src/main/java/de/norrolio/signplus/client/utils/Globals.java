package de.norrolio.signplus.client.utils;

import de.norrolio.SPTrace;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.UIManager;

/**
 * Global settings of the client and small helpers for dates, byte arrays and the trace log.
 */
public class Globals {

    /** base name of the private (customer) configuration file */
    public static String RSC_CUSTOM = "admin";

    /** date format of the date fields, from {@code DateTextField.Date.mask} */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");

    /** whether 256-bit encryption is configured */
    public static Boolean isUse256Bits = Boolean.FALSE;

    private static final SPTrace traceLog = new SPTrace(System.err);

    private static Color historizedColor;
    private static Font historizedFont;
    private static String tempDir = System.getProperty("java.io.tmpdir");

    public static SPTrace getTraceLog() {
        return traceLog;
    }

    /**
     * Exactly {@code length} bytes: the UTF-8 bytes of the text, cut or padded with zeros; null
     * gives zeros.
     */
    public static byte[] createByteArrayFromString(String text, int length) {
        // Java fills new arrays with zeros, so a short or null text leaves zeros at the end, e.g.
        // "ab" with length 4 gives 61 62 00 00.
        byte[] bytes = new byte[length];
        if (text != null) {
            byte[] src = text.getBytes(StandardCharsets.UTF_8);
            // Cuts count bytes, not characters, so "ä" with length 1 keeps only the first of its
            // two UTF-8 bytes.
            System.arraycopy(src, 0, bytes, 0, Math.min(src.length, length));
        }
        return bytes;
    }

    /** The text padded with the fill character up to the given length. */
    public static String createString(String text, int length, char fill) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        // Pads on the right and never cuts: ("7", 3, '0') gives "700", and a longer text comes
        // back whole.
        while (sb.length() < length) {
            sb.append(fill);
        }
        return sb.toString();
    }

    /** Date and time as shown in reports; "" for null. */
    public static String getDateString(Date date) {
        // A new format per call shares no SimpleDateFormat state between callers and follows later
        // changes of dateFormatter's pattern, e.g. "dd.MM.yyyy HH:mm:ss".
        return date == null ? "" : new SimpleDateFormat(dateFormatter.toPattern() + " HH:mm:ss").format(date);
    }

    /** Date and time of a timestamp or date; "" for null. */
    public static String getDateStringFromTsOrDate(Date date) {
        return getDateString(date);
    }

    /** Date in the form yyyy-MM-dd; "" for null. */
    public static String getStandardDateString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Width in pixels of a text field for the given number of characters. */
    public static int getFieldWidth(int chars) {
        Font font = UIManager.getFont("TextField.font");
        // The width of 'M' times the count, e.g. 10 characters at 8 pixels give 80.
        return new Canvas().getFontMetrics(font).charWidth('M') * chars;
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /** Null-safe equality; byte arrays are compared by content. */
    public static boolean isEqual(Object a, Object b) {
        // Checked before equals, because equals on arrays compares identity and two arrays with
        // equal content would differ.
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    public static void setHistorizedColor(Color color) {
        historizedColor = color;
    }

    public static void setHistorizedFontProperties(String name, int size, boolean bold, boolean italic) {
        // The style flags are combined: both give BOLD|ITALIC, neither gives PLAIN (0).
        historizedFont = new Font(name, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
    }

    public static void setTempDir(String dir) {
        // Null or empty keeps the current directory, java.io.tmpdir until one is set.
        if (dir != null && dir.length() > 0) {
            tempDir = dir;
        }
    }
}
