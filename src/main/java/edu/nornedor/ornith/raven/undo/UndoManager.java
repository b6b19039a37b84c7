package edu.nornedor.ornith.raven.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo of the user's edits.
 */
public class UndoManager {
    private record Edit(Runnable undo, Runnable redo) {
    }

    private final Deque<Edit> undoable = new ArrayDeque<>();
    private final Deque<Edit> redoable = new ArrayDeque<>();

    /** Registers an edit just done, with what reverts it and what does it again; drops the redoable edits. */
    public void addEdit(Runnable undo, Runnable redo) {
        undoable.push(new Edit(undo, redo));
        redoable.clear();
    }

    /** Reverts the last edit, if any. */
    public void undo() {
        Edit edit = undoable.poll();
        if (edit != null) {
            edit.undo().run();
            redoable.push(edit);
        }
    }

    /** Does the last undone edit again, if any. */
    public void redo() {
        Edit edit = redoable.poll();
        if (edit != null) {
            edit.redo().run();
            undoable.push(edit);
        }
    }
}
