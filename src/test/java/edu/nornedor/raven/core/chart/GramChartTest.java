/*
 * Tests GramChart with a clean FX toolkit and application started once. It checks that positions
 * and values round-trip on the time axis and on the frequency axis, in both linear and hybrid
 * millidecade modes. It checks how two unpadded files days apart map onto a continuous axis,
 * including their tick labels. It also checks that dragging makes a selection and that a pan-mode
 * drag moves the view. Each chart is built, sized and laid out on the FX thread inside onFx.
 */
package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;

import java.nio.file.Path;
import java.util.List;

import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class GramChartTest {
    /**
     * One minute in nanoseconds, the unit of the time axis values.
     */
    private static final long MINUTE = 60_000_000_000L;

    @BeforeAll
    static void startFx() throws Exception {
        TestSupport.startFx();
    }

    /** 100 one-minute frames up to 24 kHz, on a 600 x 400 plot. */
    private static GramChart chart() {
        GramChart chart = new GramChart();
        // The geometry is 100 frames of one minute each, with 24000 Hz at the top.
        chart.setGeometry(100, MINUTE, 24000);
        // The extra 60 px of width and 28 px of height go to the axes, leaving the 600 × 400 plot
        // the assertions assume.
        chart.resize(660, 428);
        chart.layout();
        return chart;
    }

    @Test
    void axisValuesAndPositionsRoundTrip() throws Exception {
        TestSupport.onFx(() -> {
            GramChart chart = chart();
            InstantAxis x = chart.getXAxis();
            // 300 px is half of 600, so it maps to 50 of the 100 minutes.
            assertEquals(50 * MINUTE, x.getValueForDisplay(300));
            assertEquals(123.4, x.getDisplayPosition(x.getValueForDisplay(123.4)), 1e-6);
            FrequencyAxis y = chart.getYAxis();
            // In linear mode, 12000 Hz is half of 24000, which puts it 200 px down a 400 px axis.
            assertEquals(200, y.getDisplayPosition(12000), 1e-9);
            assertEquals(100, y.getDisplayPosition(y.getValueForDisplay(100)), 1e-9);
            y.setAxisMode(FrequencyAxis.AxisMode.HYBRIDMILLIDECADE);
            // Hybrid mode is linear up to 435 Hz and then uses 1000 units per decade; the linear
            // share is 435 / (435 + 1000·log10(24000/435)) ≈ 435 / 2176.7 ≈ 0.2, so 435 Hz sits
            // near 320 px and 217.5 Hz halfway down the linear part.
            double kneeUnits = 435 / (435 + 1000 * Math.log10(24000 / 435.0));
            assertEquals(400 * (1 - kneeUnits), y.getDisplayPosition(435), 1e-6);
            assertEquals(400 * (1 - kneeUnits / 2), y.getDisplayPosition(217.5), 1e-6);
            // Round-trips points on both the log part and the linear part of the axis.
            for (double p : new double[]{10, 150, 390}) {
                assertEquals(p, y.getDisplayPosition(y.getValueForDisplay(p)), 1e-6);
            }
            return null;
        });
    }

    @Test
    void unpaddedFilesLieEndToEndAndMapToTheirTimes(@TempDir Path dir) throws Exception {
        // The second file starts 2 days and 10 minutes after the first, in nanoseconds.
        long b = (2 * 24 * 60 + 10) * MINUTE;
        SignalSource signal = TestSupport.signalOf(
                TestSupport.writeTone(dir.resolve("a_20240101_120000.wav"), 1000, 1, 60, 100, 0.5),
                TestSupport.writeTone(dir.resolve("b_20240103_121000.wav"), 1000, 1, 60, 100, 0.5));
        TestSupport.onFx(() -> {
            GramChart chart = new GramChart();
            // Two one-minute frames, with 500 Hz as the top for a 1000 Hz sample rate.
            chart.setGeometry(2, MINUTE, 500);
            chart.setReferenceTime(signal.getReferenceTime());
            chart.getXAxis().setSignal(signal);
            chart.resize(660, 428);
            chart.layout();
            InstantAxis x = chart.getXAxis();
            // Unpadded, the two minutes span the 600 px: 450 px is the middle of the second file,
            // and its value is that file's own time, b plus 30 s, within 1 µs.
            assertEquals(b + MINUTE / 2, x.getValueForDisplay(450), 1e3);
            assertEquals(450, x.getDisplayPosition(b + MINUTE / 2), 1e-6);
            // A time in the gap between the files maps to the join at 300 px.
            assertEquals(300, x.getDisplayPosition(5 * MINUTE), 1e-6);
            // The visible bounds are in the joined timeline, where the second file begins at one
            // minute.
            chart.setVisibleTimeRange(b, b + MINUTE);
            assertEquals(MINUTE, x.getLowerBound(), 1);
            // The range runs from the middle of the first file to the middle of the second, and
            // the ticks are labelled with each file's own UTC times across the join.
            chart.setVisibleTimeRange(MINUTE / 2, b + MINUTE / 2);
            assertEquals(List.of("2024-01-01 12:00:30", "2024-01-03 12:10:00", "2024-01-03 12:10:30"),
                    x.ticks().stream().map(x::label).toList());
            return null;
        });
    }

    @Test
    void dragSelectsAndPanDragMovesTheView() throws Exception {
        TestSupport.onFx(() -> {
            GramChart chart = chart();
            // A backwards drag from (300, 300) to (120, 100) gives 120 to 300 px, which is 20 to
            // 50 minutes, and y 100 to 300 of 400, which is 18000 to 6000 Hz.
            drag(chart.getSelectionArea(), 300, 300, 120, 100);
            EventDefinition ev = chart.getSelectionManager().getActiveSelection();
            assertEquals(chart.getReferenceTime(), ev.getReference());
            assertEquals(20 * MINUTE, ev.getMinTime());
            assertEquals(50 * MINUTE, ev.getMaxTime());
            assertEquals(6000, ev.getMinFreq(), 1e-6);
            assertEquals(18000, ev.getMaxFreq(), 1e-6);

            // After zoomX(2) the view spans 50 minutes over 600 px, 12 px a minute, so the 60 px
            // pan drag to the left moves it 5 minutes later, to 30–80, while the selection stays
            // the same object.
            chart.zoomX(2);
            chart.setPanMode(true);
            drag(chart.getSelectionArea(), 300, 200, 240, 200);
            assertEquals(30 * MINUTE, chart.getXAxis().getLowerBound(), 1e3);
            assertEquals(80 * MINUTE, chart.getXAxis().getUpperBound(), 1e3);
            assertSame(ev, chart.getSelectionManager().getActiveSelection());
            return null;
        });
    }

    /**
     * Sends a press, a drag and a release with the primary button to the area.
     */
    private static void drag(SelectionArea area, double x0, double y0, double x1, double y1) {
        fire(area, MouseEvent.MOUSE_PRESSED, x0, y0);
        fire(area, MouseEvent.MOUSE_DRAGGED, x1, y1);
        fire(area, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    private static void fire(SelectionArea area, EventType<MouseEvent> type, double x, double y) {
        // Converts the area-local point to scene coordinates and uses it for both the scene and
        // screen positions of the event, with primaryButtonDown set.
        Point2D s = area.localToScene(x, y);
        area.fireEvent(new MouseEvent(type, s.getX(), s.getY(), s.getX(), s.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }
}
