package edu.nornedor.ornith.raven.undo;

import java.util.ArrayList;
import java.util.List;

/** Undo and redo of the user's edits. */
public class UndoManager {
    private record Edit(Runnable undo, Runnable redo) {
    }

    private final List<Edit> edits = new ArrayList<>();
    private int done;

    /** Registers an edit just done, with its undo and redo actions; drops the redoable edits. */
    public void addEdit(Runnable undo, Runnable redo) {
        edits.subList(done, edits.size()).clear();
        edits.add(new Edit(undo, redo));
        done++;
    }

    /** Reverts the last edit, if any. */
    public void undo() {
        if (done > 0) {
            done--;
            edits.get(done).undo().run();
        }
    }

    /** Does the last undone edit again, if any. */
    public void redo() {
        if (done < edits.size()) {
            edits.get(done).redo().run();
            done++;
        }
    }
}
