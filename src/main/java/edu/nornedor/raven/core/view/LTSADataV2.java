package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.exception.DataVersionException;
import edu.nornedor.raven.core.fft.BandTable;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.IntConsumer;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** An LTSA: signal, parameters and dB values [frame][bin]; generated from the signal or read from a V2 file. */
public class LTSADataV2 {
    private static final Logger LOG = LoggerFactory.getLogger(LTSADataV2.class);

    private final LTSAData.Header header;
    private float[][] values;
    private Path file;

    /** An LTSA of the signal made with the params, values in dB [frame][bin]. */
    public LTSADataV2(SignalSource signal, LtsaParams params, float[][] values) {
        this(new LTSAData.Header(params, signal, values.length,
                values.length > 0 ? values[0].length : params.getBins()));
        this.values = values;
    }

    private LTSADataV2(LTSAData.Header header) {
        this.header = header;
    }

    /** Reads the header of a version-2 LTSA file; {@link #getPrefetchTask()} reads the values. */
    public static LTSADataV2 fromFile(Path file) throws DataVersionException, IOException {
        return read(file, LTSAData.DataVersion.VERSION_2, null);
    }

    /** A task that reads the values of the file this LTSA came from and returns this LTSA. */
    public Task<LTSADataV2> getPrefetchTask() {
        return new Task<>() {
            @Override
            protected LTSADataV2 call() throws Exception {
                values = read(file, LTSAData.DataVersion.VERSION_2, f -> updateProgress(f, header.frames())).values;
                return LTSADataV2.this;
            }
        };
    }

    /** Rewrites a version-1 LTSA file as version 2 in place. */
    public static void migrateV1(Path file) throws DataVersionException, IOException {
        read(file, LTSAData.DataVersion.VERSION_1, f -> { }).save(file);
    }

    /** Reads a file of the version: the header, and the values when progress is given. */
    private static LTSADataV2 read(Path file, LTSAData.DataVersion version, IntConsumer progress)
            throws DataVersionException, IOException {
        try (DataInputStream in = LTSAData.open(file)) {
            LTSAData.checkVersion(in, version);
            LTSADataV2 data = new LTSADataV2(LTSAData.readHeader(in));
            data.file = file;
            if (progress == null) {
                return data;
            }
            boolean doubles = version == LTSAData.DataVersion.VERSION_1;
            data.values = new float[(int) data.header.frames()][data.header.bins()];
            ByteBuffer buf = ByteBuffer.allocate(data.header.bins() * (doubles ? Double.BYTES : Float.BYTES));
            for (int f = 0; f < data.values.length; f++) {
                in.readFully(buf.array());
                if (doubles) {
                    DoubleBuffer d = buf.asDoubleBuffer();
                    for (int b = 0; b < data.values[f].length; b++) {
                        data.values[f][b] = (float) d.get(b);
                    }
                } else {
                    buf.asFloatBuffer().get(data.values[f]);
                }
                progress.accept(f + 1);
            }
            return data;
        }
    }

    /** Writes this LTSA as a version-2 file. */
    public void save(Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            LTSAData.writeHeader(out, LTSAData.DataVersion.VERSION_2, header);
            ByteBuffer buf = ByteBuffer.allocate(header.bins() * Float.BYTES);
            for (float[] row : values) {
                buf.asFloatBuffer().put(row);
                out.write(buf.array());
            }
        }
    }

    /** The number of LTSA frames the generation makes (the params' sample rate must be set). */
    public static int countFrames(SignalSource s, LtsaParams p) {
        long span = (s.isPadGaps() ? s.getExtentComposite() : s.getExtentRaw()).getSpan();
        return (int) (span / ((long) p.getDftSize() * p.getNumAverages()));
    }

    /**
     * A cancellable task making the LTSA: Hann-windowed DFTs of the mapped channel, power averaged per frame, in dB
     * re full scale (summed into bands for hybrid millidecades). Sets the params' sample rate from the signal.
     */
    public static Task<LTSADataV2> generateTask(SignalSource s, LtsaParams p) {
        p.setSampleRate(s.getSignalFormat().getSampleRate());
        return new Task<>() {
            @Override
            protected LTSADataV2 call() throws IOException {
                int dft = p.getDftSize();
                int averages = p.getNumAverages();
                int frames = countFrames(s, p);
                int channel = 0;
                while (p.getChannelMap()[channel] != 1) {
                    channel++;
                }
                double[][] bands = p.isHybridMilliDecades()
                        ? BandTable.getMilliDecadeBandTable(p.getSampleRate()) : null;
                LOG.info("Generating LTSA of {} frames, DFT size {}, {} averages", frames, dft, averages);
                Spectrum spectrum = new Spectrum(dft);
                double[] power = new double[dft / 2 + 1];
                float[][] values = new float[frames][];
                for (int f = 0; f < frames; f++) {
                    if (isCancelled()) {
                        return null;
                    }
                    Arrays.fill(power, 0);
                    for (int a = 0; a < averages; a++) {
                        spectrum.add(s.readFrames(channel, ((long) f * averages + a) * dft, dft), 0, 1.0 / averages,
                                power);
                    }
                    values[f] = Spectrum.toDb(bands == null ? power : bandPower(power, bands, p.getSampleRate() / dft));
                    updateProgress(f + 1, frames);
                }
                return new LTSADataV2(s, p, values);
            }
        };
    }

    private static double[] bandPower(double[] power, double[][] bands, double binHz) {
        double[] sums = new double[bands.length];
        for (int j = 0; j < bands.length; j++) {
            int last = Math.min(power.length - 1, (int) Math.round(bands[j][2] / binHz));
            for (int b = (int) Math.round(bands[j][0] / binHz); b <= last; b++) {
                double overlap = Math.min(bands[j][2], (b + 0.5) * binHz) - Math.max(bands[j][0], (b - 0.5) * binHz);
                if (overlap > 0) {
                    sums[j] += power[b] * overlap / binHz;
                }
            }
        }
        return sums;
    }

    /** The signal the LTSA was made from. */
    public SignalSource getSignal() {
        return header.signal();
    }

    /** The parameters it was made with. */
    public LtsaParams getParams() {
        return header.params();
    }

    /** The number of LTSA frames. */
    public long getNumFrames() {
        return header.frames();
    }

    /** Values per frame. */
    public int getNumBins() {
        return header.bins();
    }

    /** dB values [frame][bin]; null for a file's LTSA until prefetched. */
    public float[][] getValues() {
        return values;
    }
}
