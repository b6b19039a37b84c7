package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.text.Text;

/**
 * The time axis: ns from the chart's reference time, labelled as UTC date/times. Along the axis lie the data's
 * frames; when a signal's gaps are not padded, its files lie one after another and the axis maps them to their times.
 */
public class InstantAxis extends ChartAxis {
    /**
     * Candidate tick spacings in seconds, smallest first. ticks() takes the first that leaves
     * enough pixels between ticks, or else one year.
     */
    private static final double[] STEP_SECONDS = {0.001, 0.01, 0.1, 0.5, 1, 2, 5, 10, 15, 30, 60, 120, 300, 600,
        900, 1800, 3600, 7200, 10800, 21600, 43200, 86400, 172800, 604800, 2592000, 31536000};
    private static final double MIN_TICK_PIXELS = 120;
    Instant reference = Instant.EPOCH;
    private DateTimeFormatter format;
    private SignalSource gapless;

    InstantAxis() {
        super(false);
    }

    void setReference(Instant reference) {
        this.reference = reference;
        draw();
    }

    /** Lays the files of a signal without padded gaps one after another (other signals or null: one timeline). */
    public void setSignal(SignalSource signal) {
        // A padded signal holds its gaps as frames, so its line and its times coincide and need no
        // mapping.
        gapless = signal != null && !signal.isPadGaps() ? signal : null;
        draw();
    }

    /** The time (ns from the reference) at an x position. */
    public long getValueForDisplay(double position) {
        return toTime(value(position));
    }

    /** As getValueForDisplay, kept within the data. */
    public long getAbsoluteOffsetForDisplay(double position) {
        return toTime(Math.max(0, Math.min(max, value(position))));
    }

    @Override
    public double getDisplayPosition(double time) {
        return position(toLine(time));
    }

    private List<SignalFile> files() {
        return gapless == null ? List.of() : gapless.getFileList();
    }

    private double nanos(SignalFile file) {
        return file.getNumFrames() * 1e9 / gapless.getSignalFormat().getSampleRate();
    }

    /** The time (ns from the reference) of a place on the axis's line of frames, as bounds are given. */
    public long toTime(double line) {
        double start = 0;
        for (SignalFile file : files()) {
            // The last file also takes every place past its end, and the first every place before
            // its start, so such places extend from those files' times.
            if (line < start + nanos(file) || file == files().get(files().size() - 1)) {
                return Math.round(Duration.between(reference, file.getStartTime()).toNanos() + line - start);
            }
            start += nanos(file);
        }
        // Without files, the place on the line is the time itself.
        return Math.round(line);
    }

    /** The place of a time on the axis's line of frames; a time in a gap goes to the next file's start. */
    double toLine(double time) {
        double start = 0;
        double end = 0;
        for (SignalFile file : files()) {
            double fileStart = Duration.between(reference, file.getStartTime()).toNanos();
            end = fileStart + nanos(file);
            if (time < end) {
                // Only before the first file does a time give a place below that file's start. A
                // time in a later gap is held at the next file's start.
                return start + (start == 0 ? time - fileStart : Math.max(0, time - fileStart));
            }
            start += nanos(file);
        }
        // Past the last file, the place runs on from its end at one ns per ns.
        return start + time - end;
    }

    @Override
    List<Double> ticks() {
        double lo = getLowerBound();
        double hi = getUpperBound();
        // 864e11 ns is one day, so spans of a day or more label the date too.
        boolean dated = toTime(hi) - toTime(lo) >= 864e11;
        // an end label lies beside its tick, not centred: dated ticks lie 1.5 widths of the widest dated label apart
        double minPixels = dated ? 1.5 * new Text("0000-00-00 00:00:00.000").getLayoutBounds().getWidth()
                : MIN_TICK_PIXELS;
        long step = (long) (1e9 * Arrays.stream(STEP_SECONDS)
                .filter(s -> s * 1e9 / (hi - lo) * length() >= minPixels).findFirst().orElse(31536000));
        String time = step < 1_000_000_000L ? "HH:mm:ss.SSS" : "HH:mm:ss";
        format = DateTimeFormatter.ofPattern(dated ? "yyyy-MM-dd " + (step < 60_000_000_000L ? time : "HH:mm") : time)
                .withZone(ZoneOffset.UTC);
        // Ticks are rounded in ns since the epoch so they fall on round UTC times. -floorDiv(-x,
        // step) * step rounds x up, e.g. 12.3 s to 13 s for a 1 s step.
        long ref = reference.getEpochSecond() * 1_000_000_000L + reference.getNano();
        List<Double> ticks = new ArrayList<>();
        // each tick lies at a round time of its file, a step or more along the line after the last
        for (double v = toLine(-Math.floorDiv(-(ref + toTime(lo)), step) * step - ref); v <= hi;
                v = toLine(-Math.floorDiv(-(ref + toTime(v + step)), step) * step - ref)) {
            ticks.add(v);
        }
        return ticks;
    }

    @Override
    String label(double v) {
        return format.format(reference.plusNanos(toTime(v)));
    }
}
