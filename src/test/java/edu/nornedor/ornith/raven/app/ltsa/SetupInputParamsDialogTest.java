package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetupInputParamsDialogTest {

    @Test
    void countsFoundAndMissingFiles(@TempDir Path dir) throws Exception {
        TestSupport.startFx();
        Path gone = TestSupport.writeTone(dir.resolve("rec_20240501_121000.wav"), 1000, 1, 1, 100, 0.5);
        var task = SignalSourceBuilder.taskForList(List.of(gone,
                TestSupport.writeTone(dir.resolve("rec_20240501_120000.wav"), 1000, 1, 1, 100, 0.5)), null, false);
        task.run();
        SignalSource signal = task.get().signal();
        Files.delete(gone);
        SetupInputParamsDialog dialog = TestSupport.onFx(() -> new SetupInputParamsDialog(signal, "t"));
        assertEquals(1, dialog.getExistFilesCount());
        assertEquals(1, dialog.getNonExistFilesCount());
    }
}
