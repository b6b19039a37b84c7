/*
 * Checks that the recent-path list puts the newest path first, moves a re-added path to the front
 * instead of repeating it, drops the oldest past its size, and persists under its key.
 */
package edu.nornedor.raven.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.TestSupport;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecentPathListTest {
    @Test
    void newestFirstWithoutRepeatsUpToSize() {
        TestSupport.initApplication();
        String key = "recent.test." + System.nanoTime();
        RecentPathList list = new RecentPathList(3, key);
        for (String p : List.of("a", "b", "c", "a", "d")) {
            list.addItem(Path.of(p));
        }
        // Trace: a, b and c fill three slots, the second a moves to the front, and d pushes b out.
        List<Path> expected = List.of(Path.of("d"), Path.of("a"), Path.of("c"));
        assertEquals(expected, list.getObjects());
        assertEquals(expected, new RecentPathList(3, key).getObjects());
    }
}
