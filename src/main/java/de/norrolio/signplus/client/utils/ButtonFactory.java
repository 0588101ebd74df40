package de.norrolio.signplus.client.utils;

import de.norrolio.signplus.client.utils.props.ResourceCache;
import de.norrolio.signplus.client.utils.props.wrapper.IconWrapper;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * The client's standard buttons by name: the text is SignBase {@code ButtonFactory.<name>.Label}
 * (the name itself when there is none), the icon {@code ButtonFactory.<name>.Icon}.
 */
public class ButtonFactory {

    public static JButton getButton(String name) {
        String label = ResourceCache.get().getProperty("ButtonFactory." + name + ".Label", "SignBase");
        // Without a label the name itself is shown, e.g. getButton("OK") shows "OK".
        JButton button = new JButton(label == null ? name : label);
        // The icon key follows the same pattern as the label key.
        button.setIcon((Icon) new IconWrapper().get("ButtonFactory." + name + ".Icon", "SignBase"));
        return button;
    }
}
