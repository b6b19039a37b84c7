package edu.nornedor.raven.core.audio;

/**
 * A span of sample frames, end exclusive.
 *
 * @param start the first frame
 * @param end the frame just after the last
 */
public record SampleExtent(long start, long end) {

    /** @return the first frame */
    public long getStart() {
        return start;
    }

    /** @return the frame just after the last */
    public long getEnd() {
        return end;
    }

    /** @return the number of frames */
    public long getSpan() {
        return end - start;
    }
}
