package de.norrolio.signplus.client.scclient;

import de.norrolio.signplus.client.help.SP_Help;

import javax.swing.JButton;

/**
 * Help button with a fixed topic; it takes text, icon and tool tip of the given button.
 */
public class SCHelpButton extends JButton {

    public SCHelpButton(String topic, JButton look) {
        // Text, icon and tool tip are copied once; later changes to look are not followed.
        super(look.getText(), look.getIcon());
        setToolTipText(look.getToolTipText());
        SP_Help.registerHelp(topic, this);
    }
}
