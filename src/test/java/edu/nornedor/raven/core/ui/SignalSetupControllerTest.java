package edu.nornedor.raven.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.SignalSourceResult;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignalSetupControllerTest {
    @TempDir
    Path tmp;

    @Test
    @SuppressWarnings("unchecked")
    void editsGoIntoTheSignal() throws Exception {
        TestSupport.startFx();
        Path a = TestSupport.writeTone(tmp.resolve("r_20240501_120000.wav"), 8000, 1, 1, 500, 0.5);
        Path b = TestSupport.writeTone(tmp.resolve("r_20240501_120005.wav"), 8000, 1, 1, 500, 0.5);
        Task<SignalSourceResult> task = SignalSourceBuilder.taskForList(List.of(a, b), null, false);
        task.run();
        SignalSource s = task.get().signal();
        int[] changes = {0};
        SignalSetupController c = TestSupport.onFx(() -> {
            FXMLLoader loader = SignalSetupController.getFxmlLoader();
            loader.load();
            SignalSetupController ctl = loader.getController();
            ctl.setSignalSource(s, () -> changes[0]++);
            ListView<CheckBox> files = (ListView<CheckBox>) ctl.getBrdPane().getCenter();
            files.getItems().get(0).setSelected(false);
            assertEquals(Instant.parse("2024-05-01T12:00:05Z"), s.getReferenceTime());
            ((RadioButton) ctl.getBrdPane().lookup("#rbByHand")).setSelected(true);
            assertFalse(ctl.getBrdPane().lookup("#tfTime").isDisabled());
            ((TextField) ctl.getBrdPane().lookup("#tfTime")).setText("01:02:03");
            assertEquals(Instant.parse("2024-05-01T01:02:03Z"), s.getReferenceTime());
            ((CheckBox) ctl.getBrdPane().lookup("#cbPadGaps")).setSelected(true);
            assertFalse(ctl.getValidator().containsErrors());
            files.getItems().get(1).setSelected(false);
            return ctl;
        });
        assertTrue(s.isPadGaps());
        assertTrue(s.getFileList().isEmpty());
        assertTrue(c.getValidator().containsErrors());
        assertTrue(changes[0] > 3);
    }
}
