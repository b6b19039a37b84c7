package edu.nornedor.raven.core.audio;

/** A span of sample frames, from start to end (exclusive). */
public record SampleExtent(long start, long end) {
    /** The first frame. */
    public long getStart() {
        return start;
    }

    /** The frame just after the last. */
    public long getEnd() {
        return end;
    }

    /** The number of frames. */
    public long getSpan() {
        return end - start;
    }
}
