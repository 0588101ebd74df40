/*
 * Checks SBAM_Dialog's cancel path when the dialog holds unsaved changes: a dirty dialog must ask
 * for confirmation and then either stay open and dirty or close and drop its changes. TestDialog
 * supplies only the abstract parts plus a latch, and cancelDirtyDialogAnswering drives the whole
 * exchange across the test thread and the event dispatch thread. It builds the dialog on the EDT,
 * clicks Cancel, finds the question, answers it, and waits on the latch before the tests check the
 * outcome.
 */
package de.norrolio.signplus.client.applicationModel.dialogs;

import static de.norrolio.adminclient.SwingSupport.onEdt;
import static de.norrolio.adminclient.SwingSupport.waitForShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.utils.CompoundStateEdit;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Window test: runs under a display (Xvfb). */
class SBAM_DialogTest {

    /** A dialog with only OK and Cancel; it notes when cancel() has answered. */
    static class TestDialog extends SBAM_Dialog {
        /**
         * Counted down once cancel() has returned, so the test thread can wait for the answer
         * without polling.
         */
        final CountDownLatch cancelled = new CountDownLatch(1);

        TestDialog() {
            super(null);
        }

        protected String getDisplayTitle() {
            return "test";
        }

        protected CompoundStateEdit getEdit() {
            return null;
        }

        protected JPanel getMainPane() {
            // Built lazily and only once, because initialize() may ask for the pane more than
            // once.
            if (mainPane == null) {
                mainPane = new JPanel();
                mainPane.add(getbtnOk());
                mainPane.add(getbtnCancel());
            }
            return mainPane;
        }

        protected void setData() {
        }

        protected boolean updateModel() {
            return true;
        }

        protected boolean cancel() {
            // The latch is released after super.cancel(), never before, so whatever cancel did to
            // dirty and to the window has already happened when the test wakes.
            boolean result = super.cancel();
            cancelled.countDown();
            return result;
        }
    }

    /** Presses Cancel on a dirty dialog and answers the question with the given option. */
    private static TestDialog cancelDirtyDialogAnswering(int answer) throws Exception {
        TestDialog dialog = onEdt(() -> {
            TestDialog d = new TestDialog();
            d.initialize();
            // Set directly so that Cancel has unsaved changes to ask about; no edit or model is
            // involved.
            d.dirty = true;
            return d;
        });
        // invokeLater and not invokeAndWait: the click opens a modal question on the EDT, and
        // waiting for the click would block this thread until the question is closed, which only
        // this thread does.
        SwingUtilities.invokeLater(() -> dialog.getbtnCancel().doClick());
        JOptionPane question = waitForShowing(JOptionPane.class, 200);
        assertNotNull(question, "no question asked");
        // The question text must be the one configured under Message.ConfirmCancel for the section
        // SBAM_Dialog.
        assertEquals(dialog.ownerWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"),
                question.getMessage());
        // Setting the option pane's value closes the question and hands the answer back to
        // cancel().
        SwingUtilities.invokeAndWait(() -> question.setValue(answer));
        assertTrue(dialog.cancelled.await(10, TimeUnit.SECONDS));
        // An empty task queued behind everything cancel posted to the EDT, so the state checks see
        // the finished result.
        SwingUtilities.invokeAndWait(() -> { });
        return dialog;
    }

    @Test
    void cancelOnADirtyDialogAsksAndStaysWhenTheAnswerIsNo() {
        // Run preemptively with a time limit so that a question that never appears or never closes
        // fails the test instead of hanging it.
        TestDialog dialog = org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> cancelDirtyDialogAnswering(JOptionPane.CANCEL_OPTION));
        assertTrue(dialog.isDisplayable());
        assertTrue(dialog.isDirty());
        dialog.dispose();
    }

    @Test
    void cancelOnADirtyDialogDiscardsAndClosesWhenConfirmed() {
        TestDialog dialog = org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> cancelDirtyDialogAnswering(JOptionPane.OK_OPTION));
        assertFalse(dialog.isDisplayable());
        assertFalse(dialog.isDirty());
    }
}
