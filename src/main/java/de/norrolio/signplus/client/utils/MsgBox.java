package de.norrolio.signplus.client.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Message, question and input dialogs of the client (JOptionPane). Dialogs without their own
 * title show {@link #strTitle}. Option and message types are those of JOptionPane.
 */
public class MsgBox {

    /** title of the dialogs that are given none, set to the main window's title */
    public static String strTitle = "";

    public static void showMessageDialog(Container parent, String message, int messageType) {
        JOptionPane.showMessageDialog(parent, message, strTitle, messageType);
    }

    public static void showMessageDialog(Container parent, String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    /** @return the option chosen (JOptionPane.OK_OPTION, YES_OPTION ...) */
    public static int showConfirmDialog(Container parent, String message, int optionType) {
        // JOptionPane returns CLOSED_OPTION (-1) when the dialog is closed without a choice.
        return JOptionPane.showConfirmDialog(parent, message, strTitle, optionType);
    }

    public static int showConfirmDialog(Container parent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }

    public static int showConfirmDialog(Container parent, String message, int optionType, int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, strTitle, optionType, messageType);
    }

    /**
     * The only overload that takes an icon; a null icon shows the default icon of the message
     * type.
     */
    public static int showConfirmDialog(Component parent, String message, String title, int optionType,
                                        int messageType, Icon icon) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon);
    }

    /** A question with the question icon. */
    public static int showQuestionDialog(Component parent, String message, int optionType) {
        // Same as showConfirmDialog with QUESTION_MESSAGE and the default title.
        return JOptionPane.showConfirmDialog(parent, message, strTitle, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    /** @return the text entered, null when cancelled */
    public static String showInputDialog(String message, String initialValue) {
        // With no selection values JOptionPane shows a text field, so the result is a String or
        // null and the cast holds; a null parent centres the dialog on the screen.
        return (String) JOptionPane.showInputDialog(null, message, strTitle, JOptionPane.QUESTION_MESSAGE, null, null,
                initialValue);
    }
}
