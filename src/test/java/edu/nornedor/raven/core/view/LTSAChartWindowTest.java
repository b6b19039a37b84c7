/*
 * Builds a synthetic LTSA over two recordings with an unpadded gap between them and shows it in a
 * chart window. Both tests share this window and its data, which are created once before them. The
 * tests check zooming to a selection, paging along the time axis, and CSV export of frame times
 * and per-bin values.
 */
package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.EventDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LTSAChartWindowTest {
    /**
     * One minute in nanoseconds, the unit in which the x axis bounds are compared.
     */
    private static final long MINUTE = 60_000_000_000L;
    @TempDir
    static Path dir;
    private static LTSAChartWindow window;

    /**
     * An LTSA of 10 one-minute frames of 5 bins (0..4 kHz), value = frame + bin, of two 5-minute files starting
     * 2024-01-01 12:00 and 12:10 (gap not padded).
     */
    @BeforeAll
    static void showLtsa() throws Exception {
        TestSupport.startFx();
        Path wav = TestSupport.writeTone(dir.resolve("20240101_120000.wav"), 1000, 1, 300, 440, 0.5);
        Path later = TestSupport.writeTone(dir.resolve("20240101_121000.wav"), 1000, 1, 300, 440, 0.5);
        SignalSource signal = TestSupport.signalOf(wav, later);
        LtsaParams params = new LtsaParams();
        params.setSampleRate(8000);
        params.setFrequencyResolution(1000);
        // A sample rate of 8000 with 1000 Hz resolution gives 5 bins, covering 0 to 4000 Hz as the
        // CSV header shows.
        float[][] values = new float[10][params.getBins()];
        for (int f = 0; f < values.length; f++) {
            for (int b = 0; b < values[f].length; b++) {
                values[f][b] = f + b;
            }
        }
        // The window is created on the FX thread. The trailing empty onFx call waits until the FX
        // thread has worked through everything queued before it, so setData's effects are in place
        // before any test runs.
        window = TestSupport.onFx(() -> new LTSAChartWindow(new SimpleObjectProperty<>(signal)));
        window.setData(new LTSADataV2(signal, params, values));
        TestSupport.onFx(() -> null);
    }

    @Test
    void zoomToSelectionAndPagingMoveTheVisibleRange() throws Exception {
        TestSupport.onFx(() -> {
            var x = window.getChart().getXAxis();
            // The event's times count from a base one minute before the chart's reference time. So
            // 3 and 5 minutes map to 2 and 4 on the axis, and the frequency limits set the y axis.
            window.zoomToSelection(new EventDefinition(window.getChart().getReferenceTime().minusSeconds(60),
                    3 * MINUTE, 5 * MINUTE, 1000, 2000, 0, null));
            assertEquals(2 * MINUTE, x.getLowerBound(), 1);
            assertEquals(4 * MINUTE, x.getUpperBound(), 1);
            assertEquals(1000, window.getChart().getYAxis().getLowerBound(), 1e-6);
            assertEquals(2000, window.getChart().getYAxis().getUpperBound(), 1e-6);
            // With an overlap of 0.5, the two-minute view moves by one minute.
            window.pageForward(0.5);
            assertEquals(3 * MINUTE, x.getLowerBound(), 1);
            // With no overlap each page moves two minutes: 3, 5, 7, 9, then 11. The last page is
            // held at the end of the ten frames, which gives 8 to 10.
            for (int i = 0; i < 4; i++) {
                window.pageForward(0);
            }
            assertEquals(8 * MINUTE, x.getLowerBound(), 1);
            assertEquals(10 * MINUTE, x.getUpperBound(), 1);
            // Paging back one full width from 8 gives 6.
            window.pageBackward(0);
            assertEquals(6 * MINUTE, x.getLowerBound(), 1);
            return null;
        });
    }

    @Test
    void csvHasTimeAndBinFrequencyHeaderAndARowPerFrame() throws Exception {
        Path csv = dir.resolve("ltsa.csv");
        window.exportLTSAToCSV(csv);
        List<String> lines = Files.readAllLines(csv);
        // One header line, plus one row for each of the 10 frames.
        assertEquals(11, lines.size());
        assertEquals("Time,0.0,1000.0,2000.0,3000.0,4000.0", lines.get(0));
        // Frame 1 holds 1..5 because value = frame + bin. Frame 6 lies one minute into the second
        // file, because the gap between the files is skipped rather than filled.
        assertEquals("2024-01-01T12:01:00Z,1.0,2.0,3.0,4.0,5.0", lines.get(2));
        assertEquals("2024-01-01T12:11:00Z,6.0,7.0,8.0,9.0,10.0", lines.get(7));
    }
}
