/*
 * Stores a private string preference and recent.items.size into a properties file, then reads both
 * back through a second PreferenceManager on the same file. It also checks that a stored size
 * outside the accepted range falls back to 10.
 */
package edu.nornedor.ornith.raven.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.nornedor.raven.core.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceManagerTest {
    @Test
    void storedValuesAreReadBackAndInvalidOnesRefused(@TempDir Path dir) throws Exception {
        TestSupport.initApplication();
        Path file = dir.resolve("preferences.properties");
        PreferenceManager first = new PreferenceManager(file);
        StringPreference name = first.createPrivateStringPreference("name", "a");
        name.setValue("b");
        first.storePreference(name);
        Preference<?> size = first.getPreference("recent.items.size");
        // fromText returns null both for "31", which is out of range, and for "x", which is not a
        // number.
        assertNull(size.fromText("31"));
        assertNull(size.fromText("x"));
        // The leading space is accepted; the value is stored as 12, as the second manager shows.
        size.setText(" 12");
        first.storePreference(size);

        PreferenceManager second = new PreferenceManager(file);
        assertEquals("b", second.createPrivateStringPreference("name", "a").getValue());
        assertEquals(12, second.getPreference("recent.items.size").getValue());

        // Overwrites the file with 99, which is out of range; a manager reading it returns 10
        // instead.
        Files.writeString(file, "recent.items.size=99\n");
        assertEquals(10, new PreferenceManager(file).getPreference("recent.items.size").getValue());
    }
}
