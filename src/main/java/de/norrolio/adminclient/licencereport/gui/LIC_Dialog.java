package de.norrolio.adminclient.licencereport.gui;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.RestrictedDateTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks for the start date of the licence report. OK with a valid date closes the dialog and
 * getStartDate returns the date; OK with an empty or invalid date shows the dialog's message and
 * keeps it open. Cancel or closing the window leaves getStartDate null.
 */
public class LIC_Dialog extends JDialog
{
    private static final String CLASS_NAME = "LIC_Dialog";

    private final SBAM_MainWindow owner;

    private RestrictedDateTextField txtStartDate = null;

    /**
     * Set only by takeDate with a valid date; Cancel and closing the window leave it null.
     */
    private Date startDate = null;

    /**
     * When modal, setVisible(true) returns only after dispose, so the caller can read getStartDate
     * directly after it.
     */
    public LIC_Dialog(SBAM_MainWindow owner, boolean modal)
    {
        super(owner, modal);
        this.owner = owner;
    }

    /**
     * Builds the dialog; call it before setVisible.
     */
    public void initialize()
    {
        PropertyHandler ph = owner.sbWorkspace.ph;
        setTitle(ph.getProperty("Title", CLASS_NAME));
        // Closing the window disposes it without a date, just like Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        txtStartDate = new RestrictedDateTextField();

        JPanel datePane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 1));
        datePane.add(new JLabel(ph.getProperty("StartDate.Label", CLASS_NAME)));
        datePane.add(txtStartDate);

        JButton btnOk = ButtonFactory.getButton("Ok");
        // The property handler is handed on so takeDate can show the localized message.
        btnOk.addActionListener(e -> takeDate(ph));
        JButton btnCancel = ButtonFactory.getButton("Cancel");
        btnCancel.addActionListener(e -> dispose());

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
        buttonPane.add(btnOk);
        buttonPane.add(btnCancel);

        JPanel mainPane = new JPanel(new BorderLayout(10, 10));
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPane.add(datePane, BorderLayout.CENTER);
        mainPane.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(mainPane);
        // Enter in the date field presses OK and so goes through the same check.
        getRootPane().setDefaultButton(btnOk);

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Takes a valid date and closes; an empty or invalid one is refused with the dialog's message.
     */
    private void takeDate(PropertyHandler ph)
    {
        // Invalid text is never read. An empty field passes isValidOrNull and reaches the null
        // check below, so it gets the same message as an invalid date.
        Date date = txtStartDate.isValidOrNull() ? txtStartDate.getDate() : null;
        if (date == null)
        {
            MsgBox.showMessageDialog(this, ph.getProperty("Message.InvalidDate", CLASS_NAME), JOptionPane.WARNING_MESSAGE);
            // Focus goes back to the field so the date can be corrected while the dialog stays
            // open.
            txtStartDate.requestFocusInWindow();
            return;
        }
        startDate = date;
        // This ends a modal setVisible, and the caller continues with startDate set.
        dispose();
    }

    /**
     * The chosen start date, or null when the dialog was cancelled.
     */
    public Date getStartDate()
    {
        return startDate;
    }
}
