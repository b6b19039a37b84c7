/*
 * Checks that buildVersion joins version parts into text that Runtime.Version parses. It also
 * checks the update check, which reads a properties file through the file URL held in the
 * updates.url preference.
 */
package edu.nornedor.ornith.raven.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.raven.core.TestSupport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationTest {
    @Test
    void buildVersionGivesParsableStrings() {
        // In each row, the first entry is the expected text of the parsed version and the other
        // six are the parts passed to buildVersion; for example, the last row has only a major
        // part and x filled, and the result reads back as 1+-x.
        String[][] cases = {{"1", "1", "0", "0", "", "", ""}, {"1.0.3", "1", "0", "3", "", "", ""},
            {"2.1-ea+7-x", "2", "1", "", "ea", "7", "x"}, {"1-ea-x", "1", "", "", "ea", "", "x"},
            {"1+-x", "1", "0", "0", "", "", "x"}};
        for (String[] c : cases) {
            String version = ApplicationIdentity.buildVersion(c[1], c[2], c[3], c[4], c[5], c[6]);
            assertEquals(c[0], Runtime.Version.parse(version).toString());
        }
    }

    @Test
    void updateCheckFindsOnlyNewerVersions(@TempDir Path dir) throws Exception {
        TestSupport.initApplication();
        StringPreference url = (StringPreference) Application.getPreferenceManager().getPreference("updates.url");
        url.setValue(Path.of("stubs/updates/latest.properties").toUri().toString());
        // The stub file is resolved against the working directory; its version reads as 1.1, which
        // the check reports as newer.
        assertEquals(Runtime.Version.parse("1.1"), Application.findNewerVersion());
        // A file holding version 1 is not newer, so findNewerVersion returns null.
        Path stub = Files.writeString(dir.resolve("latest.properties"), "version=1\n");
        url.setValue(stub.toUri().toString());
        assertNull(Application.findNewerVersion());
        Application.checkForUpdates(true); // silent: an alert off the FX thread would throw
        Files.delete(stub);
        // Once the file is deleted, findNewerVersion throws IOException, and the silent
        // checkForUpdates call after it must still complete.
        assertThrows(IOException.class, Application::findNewerVersion);
        Application.checkForUpdates(true);
    }
}
