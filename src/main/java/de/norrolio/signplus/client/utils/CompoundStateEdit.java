package de.norrolio.signplus.client.utils;

import javax.swing.undo.CompoundEdit;

/**
 * The edits of one dialog session, undone together when the dialog is cancelled.
 */
public class CompoundStateEdit extends CompoundEdit {
}
