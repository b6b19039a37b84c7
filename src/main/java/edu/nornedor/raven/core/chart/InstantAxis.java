package edu.nornedor.raven.core.chart;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The time axis: ns from the chart's reference time, labelled as UTC date/times. */
public class InstantAxis extends ChartAxis {
    private static final double[] STEP_SECONDS = {0.001, 0.01, 0.1, 0.5, 1, 2, 5, 10, 15, 30, 60, 120, 300, 600,
        900, 1800, 3600, 7200, 10800, 21600, 43200, 86400, 172800, 604800, 2592000, 31536000};
    private static final double MIN_TICK_PIXELS = 120;
    Instant reference = Instant.EPOCH;
    private DateTimeFormatter format;

    InstantAxis() {
        super(false);
    }

    void setReference(Instant reference) {
        this.reference = reference;
        draw();
    }

    /** The time (ns from the reference) at an x position. */
    public long getValueForDisplay(double position) {
        return Math.round(value(position));
    }

    /** As getValueForDisplay, kept within the data. */
    public long getAbsoluteOffsetForDisplay(double position) {
        return Math.round(Math.max(0, Math.min(max, value(position))));
    }

    @Override
    List<Double> ticks() {
        double lo = getLowerBound();
        double hi = getUpperBound();
        long step = (long) (1e9 * Arrays.stream(STEP_SECONDS)
                .filter(s -> s * 1e9 / (hi - lo) * length() >= MIN_TICK_PIXELS).findFirst().orElse(31536000));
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
