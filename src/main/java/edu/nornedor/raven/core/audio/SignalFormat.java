package edu.nornedor.raven.core.audio;

/** Sample rate (Hz) and channel count of a signal. */
public record SignalFormat(float sampleRate, int numChannels) {
    /** The sample rate in Hz. */
    public float getSampleRate() {
        return sampleRate;
    }

    /** The number of channels. */
    public int getNumChannels() {
        return numChannels;
    }
}
