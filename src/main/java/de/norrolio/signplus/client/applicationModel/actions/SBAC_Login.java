package de.norrolio.signplus.client.applicationModel.actions;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.StateChangedEvent;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Log in: asks for user id and password and logs the user on at the workspace. A refused login
 * is shown as a message and the dialog stays. Enabled while nobody is logged in (state 0 false).
 * The same dialog unlocks a paused session with the current user's password.
 * Texts: SignBase {@code SBAC_Login.Title}, {@code .Unlock.Title}, {@code .UserId.Label},
 * {@code .Password.Label}, {@code .Button.Ok.Label}, {@code .Button.Cancel.Label},
 * {@code .Message.WrongPassword}.
 */
public class SBAC_Login extends GeneralAction {

    public SBAC_Login() {
        super();
    }

    public SBAC_Login(SBAM_MainWindow owner) {
        super(owner);
    }

    public void initialize() {
        SB_Workspace ws = SB_Workspace.getCurrentWorkspace();
        // Listens directly instead of through listenToState, because the action must be enabled
        // while the state is false, which listenToState would count against it.
        ws.getState(SB_Workspace.STATE_LOGGED_IN).addStateListener(this);
        setEnabled(!ws.getState(SB_Workspace.STATE_LOGGED_IN).getState());
    }

    public void stateChanged(StateChangedEvent e) {
        if (e.getStateId() == SB_Workspace.STATE_LOGGED_IN) {
            // Overrides stateChanged without calling super, so the states map stays empty and
            // enabling comes only from setEnabled.
            setEnabled(!e.getState());
        }
    }

    /** Shows the login dialog until the user is logged in or cancels. */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The result is not needed here; the logged-in state changes the enabling.
        showDialog(null);
    }

    /**
     * Asks for the password of the logged-in user again.
     *
     * @return true when it was given right, false when the dialog was cancelled
     */
    public boolean unlock(String userId) {
        return showDialog(userId);
    }

    private boolean showDialog(String lockedUserId) {
        SB_Workspace ws = SB_Workspace.getCurrentWorkspace();
        PropertyHandler ph = ws.ph;
        String section = "SBAC_Login";
        // A null user id means a login; otherwise it unlocks that user.
        JDialog dialog = new JDialog(owner,
                ph.getProperty(lockedUserId == null ? "Title" : "Unlock.Title", section), true);
        JTextField txtUserId = new JTextField(lockedUserId == null ? "" : lockedUserId, 15);
        // When unlocking, the user id is shown but cannot be changed or focused.
        txtUserId.setEditable(lockedUserId == null);
        txtUserId.setFocusable(lockedUserId == null);
        JPasswordField txtPassword = new JPasswordField(15);
        JButton btnOk = new JButton(ph.getProperty("Button.Ok.Label", section));
        JButton btnCancel = new JButton(ph.getProperty("Button.Cancel.Label", section));
        // An array, so the listener can set it although local variables must be effectively final.
        boolean[] done = { false };

        btnOk.addActionListener(ev -> {
            // Each call returns its own array, which is cleared in finally.
            char[] password = txtPassword.getPassword();
            try {
                if (lockedUserId == null) {
                    // Surrounding blanks are removed from the user id before login.
                    ws.login(txtUserId.getText().trim(), password);
                    done[0] = true;
                }
                else if (ws.checkPassword(password)) {
                    done[0] = true;
                }
                else {
                    MsgBox.showMessageDialog(dialog, ph.getProperty("Message.WrongPassword", section),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (SP_Exception ex) {
                // A refused login or check shows its message and the dialog stays open.
                MsgBox.showMessageDialog(dialog, ex.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
            finally {
                Arrays.fill(password, '\0');
            }
            if (done[0]) {
                dialog.dispose();
            }
            else {
                // After a failure, the password field is cleared and gets the focus for the next
                // try.
                txtPassword.setText("");
                txtPassword.requestFocusInWindow();
            }
        });
        // Cancelling leaves done false, so unlock returns false.
        btnCancel.addActionListener(ev -> dialog.dispose());

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(ph.getProperty("UserId.Label", section)));
        fields.add(txtUserId);
        fields.add(new JLabel(ph.getProperty("Password.Label", section)));
        fields.add(txtPassword);
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        dialog.getRootPane().setDefaultButton(btnOk);
        // Closing by the title bar counts as cancelling.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return done[0];
    }
}
