package edu.nornedor.raven.core.utils;

import java.time.Instant;

/** Conversions of times. */
public final class ParseUtils {

    /** The instant nanos nanoseconds after the reference. */
    public static Instant convertToInstant(Instant reference, long nanos) {
        return reference.plusNanos(nanos);
    }
}
