package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.fft.WindowType;

import java.nio.file.Path;

/** Parameters of an LTSA: resolutions, frequency scale, channel, output file, and the DFT sizes they give. */
public class LtsaParams implements Cloneable {
    private int timeResolution = 60;
    private int frequencyResolution = 10;
    private boolean hybridMilliDecades;
    private int[] channelMap = {1};
    private Path outputFile;
    private float sampleRate;

    /** Seconds per LTSA frame. */
    public int getTimeResolution() {
        return timeResolution;
    }

    /** Sets seconds per LTSA frame. */
    public void setTimeResolution(int timeResolution) {
        this.timeResolution = timeResolution;
    }

    /** DFT bin width in Hz. */
    public int getFrequencyResolution() {
        return frequencyResolution;
    }

    /** Sets DFT bin width in Hz. */
    public void setFrequencyResolution(int frequencyResolution) {
        this.frequencyResolution = frequencyResolution;
    }

    /** True for hybrid millidecade bands, false for linear DFT bins. */
    public boolean isHybridMilliDecades() {
        return hybridMilliDecades;
    }

    /** True selects hybrid millidecade bands. */
    public void setHybridMilliDecades(boolean hybridMilliDecades) {
        this.hybridMilliDecades = hybridMilliDecades;
    }

    /** One entry per signal channel, 1 for the channel used. */
    public int[] getChannelMap() {
        return channelMap;
    }

    /** Sets one entry per signal channel, 1 for the channel used. */
    public void setChannelMap(int[] channelMap) {
        this.channelMap = channelMap;
    }

    /** Where the generated LTSA is written, or null. */
    public Path getOutputFile() {
        return outputFile;
    }

    /** Sets where the generated LTSA is written, or null. */
    public void setOutputFile(Path outputFile) {
        this.outputFile = outputFile;
    }

    /** The signal's sample rate in Hz (0 until set). */
    public float getSampleRate() {
        return sampleRate;
    }

    /** Sets the signal's sample rate in Hz. */
    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** The DFT window. */
    public WindowType getWindow() {
        return WindowType.HANN;
    }

    /** Window length in samples (the DFT size). */
    public int getWindowSize() {
        return getDftSize();
    }

    /** DFT length in samples: sample rate / frequency resolution, made even. */
    public int getDftSize() {
        return (Math.round(sampleRate / frequencyResolution) + 1) / 2 * 2;
    }

    /** Samples between DFTs (the DFT size). */
    public int getHopSize() {
        return getDftSize();
    }

    /** DFTs averaged into one LTSA frame. */
    public int getNumAverages() {
        return (int) Math.ceil(timeResolution / (getDftSize() / sampleRate));
    }

    /** Values per LTSA frame: DFT bins or millidecade bands. */
    public int getBins() {
        return hybridMilliDecades ? BandTable.getMilliDecadeBandTable(sampleRate).length : getDftSize() / 2 + 1;
    }

    /** A copy with its own channel map. */
    @Override
    public LtsaParams clone() {
        try {
            LtsaParams copy = (LtsaParams) super.clone();
            copy.channelMap = channelMap.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
