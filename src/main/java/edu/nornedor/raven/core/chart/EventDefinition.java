package edu.nornedor.raven.core.chart;

import java.time.Duration;
import java.time.Instant;

/** A selection: time span (ns from a reference), frequency band (Hz), channel, annotation. */
public class EventDefinition {
    private Instant reference;
    private long minTime;
    private long maxTime;
    private final double minFreq;
    private final double maxFreq;
    private final int channel;
    private String annotation;

    /** Makes a selection; the annotation may be null. */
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

    /** The time the times count from. */
    public Instant getReference() {
        return reference;
    }

    /** Start time. */
    public long getMinTime() {
        return minTime;
    }

    /** End time. */
    public long getMaxTime() {
        return maxTime;
    }

    /** Low frequency. */
    public double getMinFreq() {
        return minFreq;
    }

    /** High frequency. */
    public double getMaxFreq() {
        return maxFreq;
    }

    /** Channel index. */
    public int getChannel() {
        return channel;
    }

    /** The annotation, or null. */
    public String getAnnotation() {
        return annotation;
    }

    /** Sets the annotation. */
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /** Counts the times from newRef, keeping their instants. */
    public void adjustToReference(Instant newRef) {
        long shift = Duration.between(newRef, reference).toNanos();
        minTime += shift;
        maxTime += shift;
        reference = newRef;
    }
}
