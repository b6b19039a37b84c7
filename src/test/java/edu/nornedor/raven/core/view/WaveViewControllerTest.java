/*
 * Loads the wave view into a shown stage, feeds it a one-second 1 kHz tone and then silence, and
 * checks what it draws. Every spectrogram row must peak at the tone's bin. The tone's waveform
 * must span about half the canvas height, and silence must draw a single line.
 */
package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WaveViewControllerTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void startFx() throws Exception {
        TestSupport.startFx();
    }

    @Test
    void toneShowsAtItsBinAndSilenceAsFlatWave() throws Exception {
        FXMLLoader loader = WaveViewController.getFxmlLoader();
        Parent root = TestSupport.onFx(() -> {
            // The view is loaded and shown on the FX thread in a real 800×600 stage, so its canvas
            // can be snapshotted.
            Parent p = loader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(p, 800, 600));
            stage.show();
            return p;
        });
        // The controller is available here because load has already run on the FX thread.
        WaveViewController view = loader.getController();
        GramChart gram = (GramChart) root.lookup("#gramChart");
        Canvas canvas = (Canvas) root.lookup("#waveCanvas");

        show(view, gram, clip("tone_20240101_000000.wav", 0.5));
        for (float[] row : gram.getData()) {
            int peak = 0;
            for (int k = 1; k < row.length; k++) {
                peak = row[k] > row[peak] ? k : peak;
            }
            // Every row's largest value is expected at bin 1000 · 512 / 8000 = 64.
            assertEquals(1000 * 512 / 8000, peak);
        }
        // At amplitude 0.5 the drawn wave covers half the canvas height, within two rows.
        assertEquals(canvas.getHeight() / 2, litRows(canvas), 2);

        TestSupport.onFx(() -> {
            // The wait in show ends as soon as gram data is non-null, so data left over from the
            // tone would end it at once; that is why the tone is unloaded first.
            view.unloadData();
            return null;
        });
        show(view, gram, clip("silence_20240101_000000.wav", 0));
        // Silence draws a flat line, which is exactly one row of non-black pixels.
        assertEquals(1, litRows(canvas));
    }

    private SignalSource clip(String name, double amp) throws Exception {
        return TestSupport.signalOf(TestSupport.writeTone(dir.resolve(name), 8000, 1, 1, 1000, amp));
    }

    private static void show(WaveViewController view, GramChart gram, SignalSource clip) throws Exception {
        TestSupport.onFx(() -> {
            // The event covers the first half second from the clip's reference time and the band
            // from 500 to 1500 Hz.
            view.setSignalSourceView(clip, new EventDefinition(clip.getReferenceTime(), 0, 500_000_000L, 500, 1500,
                    0, null), new int[] {1});
            return null;
        });
        // Drawing happens asynchronously, so this polls for up to ten seconds until spectrogram
        // data appears.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> gram.getData() != null);
    }

    /**
     * Counts the rows holding any pixel that is not black, leaving each row at its first such
     * pixel.
     */
    private static int litRows(Canvas canvas) throws Exception {
        Image image = TestSupport.onFx(() -> canvas.snapshot(null, null));
        int rows = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (!image.getPixelReader().getColor(x, y).equals(Color.BLACK)) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }
}
