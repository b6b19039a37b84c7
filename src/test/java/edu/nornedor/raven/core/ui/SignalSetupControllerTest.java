/*
 * Builds a signal from two generated recordings whose names give start times five seconds apart.
 * It then drives the setup controller's FXML form on the FX thread and checks that each edit is
 * written straight into that signal: unticking files, entering a reference time by hand and
 * padding gaps. It also checks that the validator reports an error once no file is left. The
 * callback passed to the controller counts reported changes.
 */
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

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignalSetupControllerTest {
    @TempDir
    Path tmp;

    @Test
    @SuppressWarnings("unchecked")
    void editsGoIntoTheSignal() throws Exception {
        TestSupport.startFx();
        TestSupport.writeTone(tmp.resolve("r_20240501_120000.wav"), 8000, 1, 1, 500, 0.5);
        TestSupport.writeTone(tmp.resolve("r_20240501_120005.wav"), 8000, 1, 1, 500, 0.5);
        Task<SignalSourceResult> task = SignalSourceBuilder.taskForPath(tmp, null, false);
        // The task runs synchronously on the test thread, so get returns at once.
        task.run();
        SignalSource s = task.get().signal();
        int[] changes = {0};
        TestSupport.onFx(() -> {
            FXMLLoader loader = SignalSetupController.getFxmlLoader();
            loader.load();
            SignalSetupController ctl = loader.getController();
            ctl.setSignalSource(s, () -> changes[0]++);
            BorderPane pane = ctl.getBrdPane();
            ListView<CheckBox> files = (ListView<CheckBox>) pane.getCenter();
            files.getItems().get(0).setSelected(false);
            // With the first file unticked, the reference time moves to the start of the second
            // file.
            assertEquals(Instant.parse("2024-05-01T12:00:05Z"), s.getReferenceTime());
            ((RadioButton) pane.lookup("#rbByHand")).setSelected(true);
            // Choosing the by-hand option enables the time field.
            assertFalse(pane.lookup("#tfTime").isDisabled());
            ((TextField) pane.lookup("#tfTime")).setText("01:02:03");
            // The typed time replaces the time of day and keeps the date of the remaining file.
            assertEquals(Instant.parse("2024-05-01T01:02:03Z"), s.getReferenceTime());
            ((CheckBox) pane.lookup("#cbPadGaps")).setSelected(true);
            assertFalse(ctl.getValidator().containsErrors());
            files.getItems().get(1).setSelected(false);
            // Unticking the last file leaves the signal with no files, which the validator flags.
            assertTrue(ctl.getValidator().containsErrors());
            return ctl;
        });
        assertTrue(s.isPadGaps());
        assertTrue(s.getFileList().isEmpty());
        // Each edit above is expected to report a change, so the count must exceed three.
        assertTrue(changes[0] > 3);
    }
}
