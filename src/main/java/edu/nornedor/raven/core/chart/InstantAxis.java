package edu.nornedor.raven.core.chart;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The time axis of a chart: values are nanoseconds from the chart's reference time, labels are UTC date/times. */
public class InstantAxis extends ChartAxis {
    private static final double[] STEP_SECONDS = {0.001, 0.01, 0.1, 0.5, 1, 2, 5, 10, 15, 30, 60, 120, 300, 600,
        900, 1800, 3600, 7200, 10800, 21600, 43200, 86400, 172800, 604800, 2592000, 31536000};
    private static final double MIN_TICK_PIXELS = 120;
    private Instant reference = Instant.EPOCH;
    private DateTimeFormatter format;

    InstantAxis() {
        super(false);
    }

    void setReference(Instant reference) {
        this.reference = reference;
        draw();
    }

    /** @return the time (ns from the reference) at an x position of the plot */
    public long getValueForDisplay(double position) {
        return Math.round(value(position));
    }

    /** @return the time (ns from the reference) at an x position of the plot, kept within the data */
    public long getAbsoluteOffsetForDisplay(double position) {
        return Math.round(Math.max(0, Math.min(max, value(position))));
    }

    /** @return the x position on the plot of a time (ns from the reference) */
    public double getDisplayPosition(long value) {
        return position(value);
    }

    @Override
    List<Double> ticks() {
        double lo = getLowerBound();
        double hi = getUpperBound();
        long step = (long) (STEP_SECONDS[STEP_SECONDS.length - 1] * 1e9);
        for (double s : STEP_SECONDS) {
            if (s * 1e9 / (hi - lo) * length() >= MIN_TICK_PIXELS) {
                step = (long) (s * 1e9);
                break;
            }
        }
        format = DateTimeFormatter.ofPattern(hi - lo >= 864e11 ? "yyyy-MM-dd HH:mm"
                : step < 1_000_000_000L ? "HH:mm:ss.SSS" : "HH:mm:ss").withZone(ZoneOffset.UTC);
        long ref = reference.getEpochSecond() * 1_000_000_000L + reference.getNano();
        List<Double> ticks = new ArrayList<>();
        for (long t = -Math.floorDiv(-(ref + (long) lo), step) * step; t - ref <= hi; t += step) {
            ticks.add((double) (t - ref));
        }
        return ticks;
    }

    @Override
    String label(double v) {
        return format.format(reference.plusNanos((long) v));
    }
}
