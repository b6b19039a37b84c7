package edu.nornedor.raven.core.data;

/**
 * Recording-chain calibration that turns full-scale dB levels into dB re 1 µPa.
 */
public class SpectrumCalibration {
    private double sensitivity;
    private double gain;
    private double peakVoltage = 1;

    /** @return hydrophone sensitivity in dB re 1 V/µPa */
    public double getSensitivity() {
        return sensitivity;
    }

    /** @param sensitivity hydrophone sensitivity in dB re 1 V/µPa */
    public void setSensitivity(double sensitivity) {
        this.sensitivity = sensitivity;
    }

    /** @return recorder gain in dB */
    public double getGain() {
        return gain;
    }

    /** @param gain recorder gain in dB */
    public void setGain(double gain) {
        this.gain = gain;
    }

    /** @return the voltage of a full-scale sample in V */
    public double getPeakVoltage() {
        return peakVoltage;
    }

    /** @param peakVoltage the voltage of a full-scale sample in V */
    public void setPeakVoltage(double peakVoltage) {
        this.peakVoltage = peakVoltage;
    }

    /**
     * @return the dB to add to a full-scale level to get dB re 1 µPa
     */
    public double getOffset() {
        return 20 * Math.log10(peakVoltage) - sensitivity - gain;
    }
}
