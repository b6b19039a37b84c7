package edu.nornedor.raven.core.data;

/** Recording-chain calibration that turns full-scale dB levels into dB re 1 µPa. */
public class SpectrumCalibration {
    private double sensitivity;
    private double gain;
    private double peakVoltage = 1;

    /** Hydrophone sensitivity in dB re 1 V/µPa. */
    public double getSensitivity() {
        return sensitivity;
    }

    /** Sets hydrophone sensitivity in dB re 1 V/µPa. */
    public void setSensitivity(double sensitivity) {
        this.sensitivity = sensitivity;
    }

    /** Recorder gain in dB. */
    public double getGain() {
        return gain;
    }

    /** Sets recorder gain in dB. */
    public void setGain(double gain) {
        this.gain = gain;
    }

    /** The voltage of a full-scale sample in V. */
    public double getPeakVoltage() {
        return peakVoltage;
    }

    /** Sets the voltage of a full-scale sample in V. */
    public void setPeakVoltage(double peakVoltage) {
        this.peakVoltage = peakVoltage;
    }

    /** The dB to add to a full-scale level to get dB re 1 µPa. */
    public double getOffset() {
        return 20 * Math.log10(peakVoltage) - sensitivity - gain;
    }
}
