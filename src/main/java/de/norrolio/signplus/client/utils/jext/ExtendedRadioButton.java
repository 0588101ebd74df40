package de.norrolio.signplus.client.utils.jext;

import javax.swing.JRadioButton;

/**
 * Radio button of the client's forms.
 */
public class ExtendedRadioButton extends JRadioButton {

    /**
     * The text is the label shown beside the button.
     */
    public ExtendedRadioButton(String text) {
        super(text);
    }
}
