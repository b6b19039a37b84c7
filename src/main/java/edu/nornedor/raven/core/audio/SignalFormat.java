package edu.nornedor.raven.core.audio;

/**
 * Sample rate and channel count of a signal.
 *
 * @param sampleRate the sample rate in Hz
 * @param numChannels the number of channels
 */
public record SignalFormat(float sampleRate, int numChannels) {

    /** @return the sample rate in Hz */
    public float getSampleRate() {
        return sampleRate;
    }

    /** @return the number of channels */
    public int getNumChannels() {
        return numChannels;
    }
}
