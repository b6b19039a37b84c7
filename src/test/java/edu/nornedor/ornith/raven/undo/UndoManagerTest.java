/*
 * Drives an UndoManager with two edits and records each undo and redo call in a list. The log
 * shows that adding an edit after an undo drops the redo of the undone edit.
 */
package edu.nornedor.ornith.raven.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UndoManagerTest {
    @Test
    void undoRedoAndNewEditDropsRedo() {
        UndoManager manager = new UndoManager();
        List<String> log = new ArrayList<>();
        manager.addEdit(() -> log.add("undo1"), () -> log.add("redo1"));
        manager.undo();
        manager.redo();
        manager.undo();
        manager.addEdit(() -> log.add("undo2"), () -> log.add("redo2"));
        manager.redo();
        manager.undo();
        manager.undo();
        // Trace: undo1, redo1, undo1; addEdit runs nothing and clears the redo; redo then does
        // nothing, undo runs undo2, and the last undo finds nothing left.
        assertEquals(List.of("undo1", "redo1", "undo1", "undo2"), log);
    }
}
