package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.fft.WindowType;

import java.nio.file.Path;

/**
 * Parameters of an LTSA: resolutions, frequency scale, channel and output file, and the DFT sizes derived from them.
 */
public class LtsaParams implements Cloneable {
    private int timeResolution = 60;
    private int frequencyResolution = 10;
    private boolean hybridMilliDecades;
    private int[] channelMap = {1};
    private Path outputFile;
    private float sampleRate;

    /** @return seconds per LTSA frame */
    public int getTimeResolution() {
        return timeResolution;
    }

    /** @param timeResolution seconds per LTSA frame */
    public void setTimeResolution(int timeResolution) {
        this.timeResolution = timeResolution;
    }

    /** @return DFT bin width in Hz */
    public int getFrequencyResolution() {
        return frequencyResolution;
    }

    /** @param frequencyResolution DFT bin width in Hz */
    public void setFrequencyResolution(int frequencyResolution) {
        this.frequencyResolution = frequencyResolution;
    }

    /** @return true for hybrid millidecade bands, false for linear DFT bins */
    public boolean isHybridMilliDecades() {
        return hybridMilliDecades;
    }

    /** @param hybridMilliDecades true for hybrid millidecade bands */
    public void setHybridMilliDecades(boolean hybridMilliDecades) {
        this.hybridMilliDecades = hybridMilliDecades;
    }

    /** @return one entry per signal channel, 1 for the channel used */
    public int[] getChannelMap() {
        return channelMap;
    }

    /** @param channelMap one entry per signal channel, 1 for the channel used */
    public void setChannelMap(int[] channelMap) {
        this.channelMap = channelMap;
    }

    /** @return where the generated LTSA is written, or null */
    public Path getOutputFile() {
        return outputFile;
    }

    /** @param outputFile where the generated LTSA is written, or null */
    public void setOutputFile(Path outputFile) {
        this.outputFile = outputFile;
    }

    /** @return the signal's sample rate in Hz (0 until set) */
    public float getSampleRate() {
        return sampleRate;
    }

    /** @param sampleRate the signal's sample rate in Hz */
    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** @return the DFT window */
    public WindowType getWindow() {
        return WindowType.HANN;
    }

    /** @return window length in samples (the DFT size) */
    public int getWindowSize() {
        return getDftSize();
    }

    /** @return DFT length in samples: sample rate / frequency resolution, made even */
    public int getDftSize() {
        int dft = Math.round(sampleRate / frequencyResolution);
        return dft % 2 == 0 ? dft : dft + 1;
    }

    /** @return samples between DFTs (the DFT size) */
    public int getHopSize() {
        return getDftSize();
    }

    /** @return DFTs averaged into one LTSA frame */
    public int getNumAverages() {
        return (int) Math.ceil(timeResolution / (getDftSize() / sampleRate));
    }

    /** @return values per LTSA frame: DFT bins or millidecade bands */
    public int getBins() {
        return hybridMilliDecades ? BandTable.getMilliDecadeBandTable(sampleRate).length : getDftSize() / 2 + 1;
    }

    /** @return a copy with its own channel map */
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
