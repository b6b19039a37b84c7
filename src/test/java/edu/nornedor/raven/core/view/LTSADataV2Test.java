/*
 * Generates LTSAs from a two-channel 1 kHz tone file, using both linear and hybrid millidecade
 * bins. It checks the frame and bin counts, the tone's peak bin and level, and the size text
 * computed by the controller. Other tests check how parameters derive DFT size, averages and bins,
 * that cloning is deep, that files with large headers save and reload lazily, that a version 1
 * file migrates, and that files which are not LTSAs are rejected. The tone file and its signal are
 * built once and shared by all tests.
 */
package edu.nornedor.raven.core.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.ornith.raven.app.ltsa.LtsaController;
import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.exception.DataVersionException;
import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.json.RavenGson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Map;

import javafx.concurrent.Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LTSADataV2Test {
    @TempDir
    static Path dir;
    private static SignalSource signal;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.startFx();
        // Sample rate 8000, two channels and five seconds, which yield five frames at the
        // one-second resolution used below.
        Path wav = TestSupport.writeTone(dir.resolve("tone.wav"), 8000, 2, 5, 1000, 0.5);
        signal = TestSupport.signalOf(wav);
    }

    /**
     * Runs the generation task on the calling thread and checks what every generated LTSA must
     * satisfy. Progress must be complete, there must be five frames agreeing with countFrames, and
     * the bin count must match the parameters. The controller's size text must equal frames × bins
     * × 4 bytes in MB.
     */
    private static LTSADataV2 generate(int freqRes, boolean hybrid) throws Exception {
        LtsaParams p = new LtsaParams();
        p.setTimeResolution(1);
        p.setFrequencyResolution(freqRes);
        p.setHybridMilliDecades(hybrid);
        p.setChannelMap(new int[]{0, 1});
        Task<LTSADataV2> task = LTSADataV2.generateTask(signal, p);
        task.run();
        // Progress is read on the FX thread, where the task's progress property is updated.
        assertEquals(1.0, TestSupport.onFx(task::getProgress));
        LTSADataV2 data = task.get();
        assertEquals(5, data.getNumFrames());
        assertEquals(LTSADataV2.countFrames(signal, p), data.getNumFrames());
        assertEquals(p.getBins(), data.getNumBins());
        // For 401 bins this is 5 × 401 × 4 = 8020 bytes, or 0.00802 MB, which the format shows as
        // "0 MB".
        assertEquals(new DecimalFormat("#,### MB").format(5.0 * p.getBins() * 4 / 1e6),
                LtsaController.calculateLtsaDataSize(signal, p));
        return data;
    }

    /**
     * Returns the index of the largest value; on a tie the earlier index wins.
     */
    private static int peak(float[] row) {
        int max = 0;
        for (int i = 1; i < row.length; i++) {
            max = row[i] > row[max] ? i : max;
        }
        return max;
    }

    @Test
    void generatesToneAtItsBinAndLevel() throws Exception {
        LTSADataV2 linear = generate(10, false);
        // A resolution of 10 Hz up to 4000 Hz gives 401 bins, and the 1 kHz tone lands in bin 100.
        assertEquals(401, linear.getNumBins());
        for (float[] row : linear.getValues()) {
            assertEquals(100, peak(row));
            // Amplitude 0.5 should read about 20·log10(0.5) ≈ -6.02 dB, within 0.1. Bin 300, at 3
            // kHz, must stay below -80.
            assertEquals(20 * Math.log10(0.5), row[100], 0.1);
            assertTrue(row[300] < -80);
        }
        LTSADataV2 hybrid = generate(1, true);
        // In hybrid mode the bin count equals the size of the millidecade band table for 8000 Hz.
        // The peak band's bounds, band[0] and band[2], must enclose 1 kHz, and its level may be
        // off by up to 2 dB.
        double[][] bands = BandTable.getMilliDecadeBandTable(8000);
        assertEquals(bands.length, hybrid.getNumBins());
        double[] band = bands[peak(hybrid.getValues()[2])];
        assertTrue(band[0] <= 1000 && 1000 < band[2]);
        assertEquals(20 * Math.log10(0.5), hybrid.getValues()[2][peak(hybrid.getValues()[2])], 2);
    }

    @Test
    void derivesSizesLikeTheControllerAndClonesDeeply() {
        LtsaParams p = new LtsaParams();
        p.setSampleRate(44100);
        p.setFrequencyResolution(11);
        p.setTimeResolution(1);
        // The expected values are a DFT size of 4010 and 2006 bins (4010 / 2 + 1). The 11 averages
        // match 44100 / 4010 ≈ 11 for a one-second frame.
        assertEquals(4010, p.getDftSize());
        assertEquals(11, p.getNumAverages());
        assertEquals(2006, p.getBins());
        // Changing the copy's channel map must leave the original's first entry at 1, so clone
        // must copy the array.
        LtsaParams copy = p.clone();
        copy.getChannelMap()[0] = 0;
        assertEquals(1, p.getChannelMap()[0]);
    }

    @Test
    void savesReadsAndMigrates() throws Exception {
        LTSADataV2 generated = generate(10, false);
        // a header longer than 64 KB: the signal of 1000 files
        SignalSource many = TestSupport.signalOf(Collections.nCopies(1000, signal.getFileList().get(0).getFilePath())
                .toArray(Path[]::new));
        // The generated parameters and values are kept, and only the signal is swapped for the
        // 1000-file one.
        LTSADataV2 data = new LTSADataV2(many, generated.getParams(), generated.getValues());
        Path file = dir.resolve("a.ravenltsa");
        data.save(file);
        // Reading the file loads only the header; the values come from the prefetch task.
        LTSADataV2 read = LTSADataV2.fromFile(file);
        assertNull(read.getValues());
        Task<LTSADataV2> prefetch = read.getPrefetchTask();
        prefetch.run();
        assertArrayEquals(data.getValues(), prefetch.get().getValues());
        assertEquals(many, read.getSignal());
        // Parameters are compared by their JSON form.
        assertEquals(RavenGson.getGson().toJson(data.getParams()), RavenGson.getGson().toJson(read.getParams()));

        Path v1 = dir.resolve("v1.ravenltsa");
        // Writes the version 1 layout by hand: a marker string, the version int, the JSON header
        // length and bytes, then frames × bins doubles, row by row.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(v1))) {
            out.writeUTF("RAVENLTSA");
            out.writeInt(1);
            byte[] json = RavenGson.getGson().toJson(Map.of("params", data.getParams(), "signal", signal,
                    "frames", 2, "bins", 3)).getBytes(StandardCharsets.UTF_8);
            out.writeInt(json.length);
            out.write(json);
            for (int i = 0; i < 6; i++) {
                // The values -0.5 to 4.5 fill two frames of three bins and are read back as
                // floats.
                out.writeDouble(i - 0.5);
            }
        }
        // The version check fails before migration and passes after it.
        assertThrows(DataVersionException.class, () -> LTSAData.checkVersion(v1, LTSAData.DataVersion.VERSION_2));
        LTSADataV2.migrateV1(v1);
        LTSAData.checkVersion(v1, LTSAData.DataVersion.VERSION_2);
        Task<LTSADataV2> migrated = LTSADataV2.fromFile(v1).getPrefetchTask();
        migrated.run();
        assertArrayEquals(new float[][]{{-0.5f, 0.5f, 1.5f}, {2.5f, 3.5f, 4.5f}}, migrated.get().getValues());
        // Migrating a file that is already version 2 is rejected.
        assertThrows(DataVersionException.class, () -> LTSADataV2.migrateV1(v1));
    }

    @Test
    void rejectsOtherFiles() throws Exception {
        Path text = Files.writeString(dir.resolve("x.ravenltsa"), "not an LTSA");
        // A plain text file fails both the version check and loading with DataVersionException,
        // while a missing file gives an IOException.
        assertThrows(DataVersionException.class, () -> LTSAData.checkVersion(text, LTSAData.DataVersion.VERSION_2));
        assertThrows(DataVersionException.class, () -> LTSADataV2.fromFile(text));
        Path none = dir.resolve("none");
        assertThrows(IOException.class, () -> LTSAData.checkVersion(none, LTSAData.DataVersion.VERSION_2));
    }
}
