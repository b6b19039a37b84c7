/*
 * Builds a signal from two one-second WAV files and deletes one of them. It then checks that the
 * input-parameters dialog counts one file found and one missing.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetupInputParamsDialogTest {

    @Test
    void countsFoundAndMissingFiles(@TempDir Path dir) throws Exception {
        TestSupport.startFx();
        // The arguments are a 1000 Hz sample rate, one channel, one second, and a 100 Hz tone at
        // amplitude 0.5; the path is kept so the file can be deleted after the signal is built and
        // before the dialog reads it.
        Path gone = TestSupport.writeTone(dir.resolve("rec_20240501_121000.wav"), 1000, 1, 1, 100, 0.5);
        SignalSource signal = TestSupport.signalOf(gone,
                TestSupport.writeTone(dir.resolve("rec_20240501_120000.wav"), 1000, 1, 1, 100, 0.5));
        Files.delete(gone);
        // The dialog is built on the FX thread, and its file counts are read back afterwards.
        SetupInputParamsDialog dialog = TestSupport.onFx(() -> new SetupInputParamsDialog(signal, "t"));
        assertEquals(1, dialog.getExistFilesCount());
        assertEquals(1, dialog.getNonExistFilesCount());
    }
}
