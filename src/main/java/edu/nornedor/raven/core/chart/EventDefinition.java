package edu.nornedor.raven.core.chart;

import java.time.Duration;
import java.time.Instant;

/** A selection: a time span (nanoseconds from a reference time), a frequency band, a channel and an annotation. */
public class EventDefinition {
    private Instant reference;
    private long minTime;
    private long maxTime;
    private final double minFreq;
    private final double maxFreq;
    private final int channel;
    private String annotation;

    /** Times are nanoseconds from the reference, frequencies Hz; the annotation may be null. */
    public EventDefinition(Instant reference, long minTime, long maxTime, double minFreq, double maxFreq,
                           int channel, String annotation) {
        this.reference = reference;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.minFreq = minFreq;
        this.maxFreq = maxFreq;
        this.channel = channel;
        this.annotation = annotation;
    }

    /** Copies other, its times moved by offsetNanos. */
    public EventDefinition(EventDefinition other, long offsetNanos) {
        this(other.reference, other.minTime + offsetNanos, other.maxTime + offsetNanos, other.minFreq,
                other.maxFreq, other.channel, other.annotation);
    }

    /** @return the time the times count from */
    public Instant getReference() {
        return reference;
    }

    /** @return start, nanoseconds from the reference */
    public long getMinTime() {
        return minTime;
    }

    /** @return end, nanoseconds from the reference */
    public long getMaxTime() {
        return maxTime;
    }

    /** @return low frequency in Hz */
    public double getMinFreq() {
        return minFreq;
    }

    /** @return high frequency in Hz */
    public double getMaxFreq() {
        return maxFreq;
    }

    /** @return channel index */
    public int getChannel() {
        return channel;
    }

    /** @return the annotation, or null */
    public String getAnnotation() {
        return annotation;
    }

    /** @param annotation the new annotation */
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /** Counts the times from newRef, keeping the instants they stand for. */
    public void adjustToReference(Instant newRef) {
        long shift = Duration.between(newRef, reference).toNanos();
        minTime += shift;
        maxTime += shift;
        reference = newRef;
    }
}
