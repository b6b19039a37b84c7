package edu.nornedor.raven.core.view;

import org.jtransforms.fft.DoubleFFT_1D;

/** One-sided power spectra of Hann-windowed blocks, scaled so a full-scale sine reads 0 dB. */
final class Spectrum {
    private static final double MIN_POWER = 1e-15;
    private final double[] window;
    private final double[] x;
    private final DoubleFFT_1D fft;
    private final double windowSumSquared;

    /** Spectra of blocks of size samples, giving size / 2 + 1 powers. */
    Spectrum(int size) {
        window = new double[size];
        x = new double[size];
        fft = new DoubleFFT_1D(size);
        double sum = 0;
        for (int i = 0; i < size; i++) {
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / size);
            sum += window[i];
        }
        windowSumSquared = sum * sum;
    }

    /** Adds weight times the power spectrum of the block of samples from offset to power. */
    void add(float[] samples, int offset, double weight, double[] power) {
        for (int i = 0; i < x.length; i++) {
            x[i] = samples[offset + i] * window[i];
        }
        fft.realForward(x);
        int half = x.length / 2;
        double norm = weight / windowSumSquared;
        power[0] += x[0] * x[0] * norm;
        power[half] += x[1] * x[1] * norm;
        for (int k = 1; k < half; k++) {
            power[k] += 4 * (x[2 * k] * x[2 * k] + x[2 * k + 1] * x[2 * k + 1]) * norm;
        }
    }

    /** The powers in dB, with a floor instead of minus infinity. */
    static float[] toDb(double[] power) {
        float[] db = new float[power.length];
        for (int i = 0; i < power.length; i++) {
            db[i] = (float) (10 * Math.log10(Math.max(power[i], MIN_POWER)));
        }
        return db;
    }
}
