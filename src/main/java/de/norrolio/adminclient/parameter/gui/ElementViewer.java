package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Read-only window showing the content of a configuration element, opened from the view buttons of
 * the mapping details. It does not block the details: the view button stays off while the window
 * is shown, and the details close it when another element is chosen.
 */
public class ElementViewer extends JDialog
{
    private static final String CLASS_NAME = "ElementViewer";

    private final ExtendedMapDetails parent;

    private final PropertyHandler ph;

    private final JTextArea txtValue = new JTextArea(25, 80);

    /**
     * No owner is passed, so the dialog is not modal and the details stay usable while it is open.
     */
    public ElementViewer(ExtendedMapDetails parent, PropertyHandler ph)
    {
        this.parent = parent;
        this.ph = ph;
        // A disposed dialog can be made visible again, so display reuses this instance after a
        // close.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        txtValue.setEditable(false);
        JButton btnClose = ButtonFactory.getButton("Close");
        btnClose.addActionListener(e -> dispose());

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
        buttonPane.add(btnClose);

        JPanel mainPane = new JPanel(new BorderLayout(10, 10));
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane scrollPane = new JScrollPane(txtValue);
        scrollPane.setPreferredSize(new Dimension(600, 400));
        mainPane.add(scrollPane, BorderLayout.CENTER);
        mainPane.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(mainPane);
        pack();
    }

    /**
     * Shows the element's content; the title names the element.
     */
    public void display(ConfigurationElement element)
    {
        // In the title text, {0} is the element's id and {1} its description. A single quote must
        // be doubled there, or MessageFormat drops it.
        setTitle(MessageFormat.format(ph.getProperty("Title", CLASS_NAME), new Object[] { element.id, element.description }));
        txtValue.setText(element.value);
        // Moving the caret to the start makes a long value open at its top, not scrolled to where
        // setText left the caret.
        txtValue.setCaretPosition(0);
        // The window is positioned only when it is not yet shown, so a window already open and
        // moved by the user stays where it is for the next element.
        if (!isVisible())
        {
            setLocationRelativeTo(SwingUtilities.getWindowAncestor(parent));
        }
        setVisible(true);
    }
}
