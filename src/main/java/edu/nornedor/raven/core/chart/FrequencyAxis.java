package edu.nornedor.raven.core.chart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** The frequency axis (Hz) of a chart: linear, or hybrid millidecade (linear to 435 Hz, then logarithmic). */
public class FrequencyAxis extends ChartAxis {
    private static final double KNEE = 435;
    private static final double TICK_PIXELS = 40;
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private AxisMode mode = AxisMode.LINEAR;

    /** How frequencies are laid out along the axis. */
    public enum AxisMode {
        LINEAR, HYBRIDMILLIDECADE
    }

    FrequencyAxis() {
        super(true);
    }

    /** Sets the layout of frequencies and shows them all. */
    public void setAxisMode(AxisMode mode) {
        this.mode = mode;
        zoomAll();
    }

    /** @return the frequency (Hz) at a y position of the plot */
    public double getValueForDisplay(double position) {
        return value(position);
    }

    /** @return the y position on the plot of a frequency (Hz) */
    public double getDisplayPosition(double hz) {
        return position(hz);
    }

    @Override
    double toU(double hz) {
        return mode == AxisMode.LINEAR || hz <= KNEE ? hz : KNEE + 1000 * Math.log10(hz / KNEE);
    }

    @Override
    double fromU(double u) {
        return mode == AxisMode.LINEAR || u <= KNEE ? u : KNEE * Math.pow(10, (u - KNEE) / 1000);
    }

    @Override
    List<Double> ticks() {
        List<Double> ticks = new ArrayList<>();
        if (mode == AxisMode.LINEAR) {
            double raw = (getUpperBound() - getLowerBound()) * TICK_PIXELS / length();
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = mag * (raw <= mag ? 1 : raw <= 2 * mag ? 2 : raw <= 5 * mag ? 5 : 10);
            for (double v = Math.ceil(getLowerBound() / step) * step; v <= getUpperBound(); v += step) {
                ticks.add(v);
            }
        } else {
            for (double p = length(); p >= 0; p -= TICK_PIXELS) {
                double v = value(p);
                double m = Math.pow(10, Math.floor(Math.log10(Math.max(v, 10))) - 1);
                v = Math.round(v / m) * m;
                if (ticks.isEmpty() || v > ticks.get(ticks.size() - 1)) {
                    ticks.add(v);
                }
            }
        }
        return ticks;
    }

    @Override
    String label(double v) {
        return FORMAT.format(v);
    }
}
