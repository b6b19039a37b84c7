/*
 * Maps frequencies in Hz to axis units and back for a chart's frequency axis, and picks tick
 * values and labels for them. In linear mode the mapping is the identity; in hybrid mode it is the
 * identity up to 435 Hz and then adds 1000 units per decade, so toU and fromU must stay exact
 * inverses. setAxisMode switches the mapping and then shows the whole range under the new one.
 */
package edu.nornedor.raven.core.chart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** The frequency axis (Hz): linear, or hybrid millidecade (linear to 435 Hz, then logarithmic). */
public class FrequencyAxis extends ChartAxis {
    /**
     * Where the hybrid mapping leaves the identity; both branches give 435 here, so the axis has
     * no jump at the knee.
     */
    private static final double KNEE = 435;
    /**
     * The spacing in pixels that the tick logic aims for between ticks.
     */
    private static final double TICK_PIXELS = 40;
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private boolean hybrid;

    /** How frequencies are laid out along the axis. */
    public enum AxisMode {
        LINEAR, HYBRIDMILLIDECADE
    }

    FrequencyAxis() {
        super(true);
    }

    /** Sets the layout of frequencies and shows them all. */
    public void setAxisMode(AxisMode mode) {
        hybrid = mode == AxisMode.HYBRIDMILLIDECADE;
        zoomAll();
    }

    /** The frequency (Hz) at a y position. */
    public double getValueForDisplay(double position) {
        return value(position);
    }

    @Override
    double toU(double hz) {
        // For example, 4350 Hz in hybrid mode gives 435 + 1000 * log10(10) = 1435 units.
        return !hybrid || hz <= KNEE ? hz : KNEE + 1000 * Math.log10(hz / KNEE);
    }

    @Override
    double fromU(double u) {
        // Undoes toU, so 1435 units gives 435 * 10^1 = 4350 Hz.
        return !hybrid || u <= KNEE ? u : KNEE * Math.pow(10, (u - KNEE) / 1000);
    }

    @Override
    List<Double> ticks() {
        List<Double> ticks = new ArrayList<>();
        if (!hybrid) {
            // The Hz span covered by 40 pixels, rounded up below to a step of 1, 2, 5 or 10 times
            // a power of ten.
            double raw = (getUpperBound() - getLowerBound()) * TICK_PIXELS / length();
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            // For example, 0 to 24000 Hz over 480 pixels gives raw 2000 and mag 1000, so the step
            // is 2000.
            double step = mag * (raw <= mag ? 1 : raw <= 2 * mag ? 2 : raw <= 5 * mag ? 5 : 10);
            // Starts at the first multiple of the step at or above the lower bound.
            for (double v = Math.ceil(getLowerBound() / step) * step; v <= getUpperBound(); v += step) {
                ticks.add(v);
            }
        } else {
            // Steps from position length() toward 0 every 40 pixels; in GramChart, larger
            // positions show lower frequencies, so values here rise.
            for (double p = length(); p >= 0; p -= TICK_PIXELS) {
                double v = value(p);
                // Rounds to two significant digits: 1234 Hz gives m = 100 and a tick at 1200.
                // Values under 10 use m = 1.
                double m = Math.pow(10, Math.floor(Math.log10(Math.max(v, 10))) - 1);
                v = Math.round(v / m) * m;
                // Rounding can give the same value twice, or a smaller one, so a value is kept
                // only when it exceeds the last tick.
                if (ticks.isEmpty() || v > ticks.get(ticks.size() - 1)) {
                    ticks.add(v);
                }
            }
        }
        return ticks;
    }

    @Override
    String label(double v) {
        // Shows at most two decimals and drops trailing zeros.
        return FORMAT.format(v);
    }
}
