/*
 * Checks the history kept by UndoRedoManager. Undo walks back from the newest action and redo
 * walks forward again. A new action discards whatever could still be redone, and the constructor
 * argument caps how many actions are kept, dropping the oldest. Each action only writes to a log,
 * so the order of the calls can be read off it.
 */
package de.norrolio.adminclient.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UndoRedoManagerTest {

    private final List<String> log = new ArrayList<>();

    /**
     * Anonymous actions that log their undo and redo under the given name.
     */
    private IUndoableAction action(String name) {
        return new IUndoableAction() {
            public void undo() { log.add("undo " + name); }
            public void redo() { log.add("redo " + name); }
        };
    }

    @Test
    void undoAndRedoWalkTheHistoryInOrder() {
        UndoRedoManager manager = new UndoRedoManager(20);
        manager.addUndoableAction(action("a"));
        manager.addUndoableAction(action("b"));
        manager.undo();
        manager.undo();
        assertFalse(manager.isUndoAvailable());
        manager.redo();
        assertEquals(List.of("undo b", "undo a", "redo a"), log);
        assertTrue(manager.isRedoAvailable());
    }

    @Test
    void aNewActionDiscardsWhatCouldBeRedone() {
        UndoRedoManager manager = new UndoRedoManager(20);
        manager.addUndoableAction(action("a"));
        manager.undo();
        manager.addUndoableAction(action("b"));
        assertFalse(manager.isRedoAvailable());
        // Redo with nothing left to redo throws IllegalStateException.
        assertThrows(IllegalStateException.class, manager::redo);
    }

    @Test
    void theHistoryKeepsAtMostMaxSteps() {
        UndoRedoManager manager = new UndoRedoManager(2);
        manager.addUndoableAction(action("a"));
        manager.addUndoableAction(action("b"));
        // With a cap of 2, adding c drops a, so only c and b can be undone.
        manager.addUndoableAction(action("c"));
        manager.undo();
        manager.undo();
        assertFalse(manager.isUndoAvailable());
        assertEquals(List.of("undo c", "undo b"), log);
    }

    @Test
    void theFirstActionIsTheOldestKeptOne() {
        UndoRedoManager manager = new UndoRedoManager(2);
        IUndoableAction a = action("a"), b = action("b"), c = action("c"), d = action("d");
        manager.addUndoableAction(a);
        manager.addUndoableAction(b);
        manager.addUndoableAction(c);
        assertEquals(List.of(b, c), manager.getActions());
        assertEquals(b, manager.getFirstAction());
        manager.undo();
        manager.undo();
        // b and c were undone, so adding d discards them and leaves d alone, which is then also
        // the first action.
        manager.addUndoableAction(d);
        assertEquals(List.of(d), manager.getActions());
        assertEquals(d, manager.getFirstAction());
    }
}
