/*
 * Checks how sound files in a folder are grouped by day. The first test fills a folder with WAVs
 * whose names carry a time, one of them in a subfolder, adds an untimed WAV with a set modified
 * time and a text file, and reads the day map from CalendarController. The second test drives
 * CalendarDialog. An empty folder gives the no-files header and a disabled OK button, while a
 * folder holding three days lists three days and builds a signal of only the checked ones. The
 * controller is a shared singleton, so each scan clears its data before setting a folder.
 */
package edu.nornedor.ornith.raven.cal;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalendarTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void startFx() throws Exception {
        TestSupport.startFx();
    }

    /**
     * Writes a 0.2 s, 8000 Hz mono 440 Hz tone; only the file's name and existence matter to these
     * tests.
     */
    private static Path tone(Path file) throws Exception {
        return TestSupport.writeTone(file, 8000, 1, 0.2, 440, 0.5);
    }

    @Test
    void groupsSoundFilesByUtcDayOfNameOrElseModifiedTime() throws Exception {
        tone(dir.resolve("rec_20240501_120000.wav"));
        tone(dir.resolve("rec_20240501_235959.wav"));
        // The file in sub is counted on 2 May, so the scan descends into subfolders.
        tone(Files.createDirectory(dir.resolve("sub")).resolve("rec_20240502_000000.wav"));
        tone(dir.resolve("rec_20240503_080000.wav"));
        // The name untimed.wav carries no time, so its day comes from the modified time, 23:00 UTC
        // on 3 May, which brings that day to two files.
        Files.setLastModifiedTime(tone(dir.resolve("untimed.wav")), FileTime.from(Instant.parse("2024-05-03T23:00:00Z")));
        // notes.txt is not a sound file and must appear under no day.
        Files.writeString(dir.resolve("notes.txt"), "not a sound");
        CalendarController.getInstance().clearData();
        CalendarController.getInstance().setData(dir);
        Map<LocalDate, Integer> counts = new TreeMap<>();
        CalendarController.getInstance().getDays().get().forEach((day, files) -> counts.put(day, files.size()));
        // The expected counts are: 1 May holds 120000 and 235959, 2 May holds the file in sub, and
        // 3 May holds 080000 and untimed.wav.
        assertEquals(Map.of(LocalDate.of(2024, 5, 1), 2, LocalDate.of(2024, 5, 2), 1, LocalDate.of(2024, 5, 3), 2), counts);
    }

    @Test
    void dialogShowsEachFolderAndBuildsSignalOfChosenDays() throws Exception {
        Path rec = Files.createDirectory(dir.resolve("rec"));
        for (String day : List.of("01", "02", "03")) {
            tone(rec.resolve("rec_202405" + day + "_100000.wav"));
            tone(rec.resolve("rec_202405" + day + "_110000.wav"));
        }
        // The dialog instance is fetched on the FX thread, and its first button type is used as
        // OK.
        CalendarDialog dialog = TestSupport.onFx(CalendarDialog::getInstance);
        ButtonType ok = dialog.getDialogPane().getButtonTypes().get(0);

        open(dialog, Files.createDirectory(dir.resolve("empty")));
        assertEquals(text("calendar.no.files"), dialog.getHeaderText());
        assertTrue(dialog.getDialogPane().lookupButton(ok).isDisabled());
        TestSupport.onFx(() -> { dialog.close(); return null; });

        open(dialog, rec);
        // Six files, two per day, give three day rows.
        assertEquals(3, dialog.dayList.getItems().size());
        SignalSource signal = TestSupport.onFx(() -> {
            // Checking rows 0 and 2 selects 1 May and 3 May, as the file list asserted below
            // shows.
            dialog.dayList.getCheckModel().check(0);
            dialog.dayList.getCheckModel().check(2);
            assertFalse(dialog.getDialogPane().lookupButton(ok).isDisabled());
            // Calls the result converter with OK directly instead of pressing the button, so the
            // built signal comes back to the test.
            SignalSource s = dialog.getResultConverter().call(ok);
            dialog.close();
            return s;
        });
        // Only the files of the two checked days appear, in name order.
        assertEquals(List.of("rec_20240501_100000.wav", "rec_20240501_110000.wav", "rec_20240503_100000.wav",
                "rec_20240503_110000.wav"),
                signal.getFileList().stream().map(f -> f.getFilePath().getFileName().toString()).toList());
    }

    /**
     * Reads a text from the raven-core bundle of the current language, so comparisons match what
     * the dialog shows.
     */
    private static String text(String key) {
        return Application.getLanguageManager().getResourceBundle("raven-core").getString(key);
    }

    /**
     * Points the controller at the folder and shows the dialog. It then polls for up to 10 s until
     * the header no longer shows the scanning text, and waitFor throws if it never changes; queued
     * FX events are drained last.
     */
    private static void open(CalendarDialog dialog, Path folder) throws Exception {
        CalendarController.getInstance().clearData();
        CalendarController.getInstance().setData(folder);
        TestSupport.onFx(() -> { dialog.show(); return null; });
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !text("calendar.scanning").equals(dialog.getHeaderText()));
        WaitForAsyncUtils.waitForFxEvents();
    }
}
