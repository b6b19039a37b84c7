/*
 * Checks the hybrid millidecade band table for 48 kHz, whose rows hold a low, centre and high
 * frequency. The first 435 bands are 1 Hz wide and centred on 0 to 434 Hz, followed by millidecade
 * bands. Every band must start where the previous one ends, and the last band's top must stay at
 * or below 24000 Hz.
 */
package edu.nornedor.raven.core.fft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BandTableTest {

    @Test
    void hybridMilliDecadeBandsAreContiguousUpToNyquist() {
        double[][] bands = BandTable.getMilliDecadeBandTable(48000);
        assertEquals(0, bands[0][0]);
        assertEquals(0, bands[0][1]);
        assertEquals(434, bands[434][1]);
        assertEquals(1, bands[434][2] - bands[434][0], 1e-9);
        // Index 435 + 3000 − 2639 = 796 is the millidecade band centred on 10^3 = 1000 Hz.
        assertEquals(1000, bands[435 + 3000 - 2639][1], 1e-6);
        for (int i = 1; i < bands.length; i++) {
            assertEquals(bands[i - 1][2], bands[i][0], 1e-9);
            assertTrue(bands[i][0] < bands[i][1] && bands[i][1] < bands[i][2]);
        }
        double lastHigh = bands[bands.length - 1][2];
        // The top of the last band lies within one millidecade factor, 10^0.001, below the 24000
        // Hz Nyquist frequency.
        assertTrue(lastHigh <= 24000 && lastHigh * Math.pow(10, 0.001) > 24000);
        // 435 linear bands, then millidecades centred 10^(2.639) .. 10^(4.379) Hz
        assertEquals(435 + 4379 - 2639 + 1, bands.length);
        // At 400 Hz the Nyquist frequency is 200 Hz, and the table has 200 bands, all below the
        // 435 Hz knee.
        assertEquals(200, BandTable.getMilliDecadeBandTable(400).length);
    }
}
