package edu.nornedor.raven.core.fft;

import java.util.ArrayList;
import java.util.List;

/** Frequency band tables for band-summed spectra. */
public final class BandTable {
    private static final int LINEAR_LIMIT = 435;
    private static final double BANDS_PER_DECADE = 1000;

    private BandTable() {
    }

    /**
     * Hybrid millidecade bands as rows of {low, center, high} Hz: 1 Hz bands centred on whole Hz below 435 Hz, then
     * 1000 bands a decade up to Nyquist.
     */
    public static double[][] getMilliDecadeBandTable(float sampleRate) {
        double nyquist = sampleRate / 2.0;
        List<double[]> bands = new ArrayList<>();
        for (int c = 0; c < LINEAR_LIMIT && c + 0.5 <= nyquist; c++) {
            bands.add(new double[]{Math.max(0, c - 0.5), c, c + 0.5});
        }
        double low = LINEAR_LIMIT - 0.5;
        for (int k = (int) Math.ceil(BANDS_PER_DECADE * Math.log10(LINEAR_LIMIT)); ; k++) {
            double high = Math.pow(10, (k + 0.5) / BANDS_PER_DECADE);
            if (high > nyquist) {
                break;
            }
            bands.add(new double[]{low, Math.pow(10, k / BANDS_PER_DECADE), high});
            low = high;
        }
        return bands.toArray(new double[0][]);
    }
}
