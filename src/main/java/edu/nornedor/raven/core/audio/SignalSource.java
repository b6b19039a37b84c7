package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.json.RavenGson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** A signal: sound files in time order on one timeline, whose frame 0 is the reference time. */
public class SignalSource {
    private final ArrayList<SignalFile> fileList;
    private final SignalFormat format;
    private boolean padGaps;
    private Instant startTime;
    /** start of the span of a sub-signal */
    private Instant spanStart;
    private transient long[] positions;
    private transient SignalFile streamFile;
    private transient AudioInputStream stream;
    private transient long streamPos;
    private transient byte[] buffer;

    SignalSource(List<SignalFile> files, SignalFormat format, boolean padGaps) {
        fileList = new ArrayList<>(files);
        this.format = format;
        this.padGaps = padGaps;
    }

    /** Reads a signal from a .ravensignal (JSON) file. */
    public static SignalSource load(Path file) throws IOException {
        return RavenGson.getGson().fromJson(Files.readString(file), SignalSource.class);
    }

    /** Writes this signal to a .ravensignal (JSON) file. */
    public void save(Path file) throws IOException {
        Files.writeString(file, RavenGson.getGson().toJson(this));
    }

    /** The files in time order (editable). */
    public ArrayList<SignalFile> getFileList() {
        return fileList;
    }

    /** The deepest directory holding all files (null if none). */
    public Path getCommonRootPath() {
        Path root = null;
        for (SignalFile f : fileList) {
            Path dir = f.getFilePath().getParent();
            root = root == null ? dir : root;
            while (!dir.startsWith(root)) {
                root = root.getParent();
            }
        }
        return root;
    }

    /** Sample rate and channels. */
    public SignalFormat getSignalFormat() {
        return format;
    }

    /** True when gaps between files are kept as silence. */
    public boolean isPadGaps() {
        return padGaps;
    }

    /** Keeps (true) or drops the gaps between files. */
    public void setPadGaps(boolean padGaps) {
        this.padGaps = padGaps;
        positions = null;
    }

    /** The time of frame 0. */
    public Instant getReferenceTime() {
        return spanStart != null ? spanStart : fileList.isEmpty() ? startTime : fileList.get(0).getStartTime();
    }

    /** Shifts the timeline so the first file starts at t; null = times from the file names. */
    public void setStartTime(Instant t) {
        startTime = t;
        Duration shift = t == null || fileList.isEmpty() ? Duration.ZERO
                : fileList.get(0).shift.plus(Duration.between(fileList.get(0).getStartTime(), t));
        fileList.forEach(f -> f.shift = shift);
        positions = null;
    }

    /** The time from the reference time to the end of the last file. */
    public Duration getDurationComposite() {
        return fileList.isEmpty() ? Duration.ZERO : Duration.between(getReferenceTime(), last().getEndTime());
    }

    /** The frames from the reference time to the end of the last file. */
    public SampleExtent getExtentComposite() {
        return new SampleExtent(0, fileList.isEmpty() ? 0 : timeFrame(last()) + last().getNumFrames());
    }

    /** The frames of all files added up. */
    public SampleExtent getExtentRaw() {
        return new SampleExtent(0, fileList.stream().mapToLong(SignalFile::getNumFrames).sum());
    }

    private SignalFile last() {
        return fileList.get(fileList.size() - 1);
    }

    private long timeFrame(SignalFile f) {
        return Math.round(Duration.between(getReferenceTime(), f.getStartTime()).toNanos() / 1e9
                * format.getSampleRate());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalSource s && padGaps == s.padGaps && fileList.equals(s.fileList)
                && Objects.equals(startTime, s.startTime) && Objects.equals(spanStart, s.spanStart);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileList, startTime, spanStart, padGaps);
    }

    /** Samples -1..1 of count frames of a channel (gaps if padded, and past the end, read as zeros). */
    public synchronized float[] readFrames(int channel, long startFrame, int count) throws IOException {
        if (positions == null || positions.length != fileList.size()) {
            positions = new long[fileList.size()];
            long sum = 0;
            for (int i = 0; i < positions.length; i++) {
                positions[i] = padGaps ? timeFrame(fileList.get(i)) : sum;
                sum += fileList.get(i).getNumFrames();
            }
        }
        float[] out = new float[count];
        long end = startFrame + count;
        int i = Arrays.binarySearch(positions, startFrame);
        for (i = Math.max(0, i < 0 ? -i - 2 : i); i < positions.length && positions[i] < end; i++) {
            SignalFile f = fileList.get(i);
            long a = Math.max(startFrame, positions[i]);
            long b = Math.min(end, positions[i] + f.getNumFrames());
            if (a < b) {
                readPart(f, a - positions[i], (int) (b - a), channel, out, (int) (a - startFrame));
            }
        }
        return out;
    }

    private void readPart(SignalFile f, long from, int n, int channel, float[] out, int outOff) throws IOException {
        long at = f.frameOffset + from;
        if (streamFile != f || streamPos > at) {
            closeStream();
            try {
                stream = AudioSystem.getAudioInputStream(f.getFilePath().toFile());
            } catch (UnsupportedAudioFileException e) {
                throw new IOException(e);
            }
            streamFile = f;
            streamPos = 0;
        }
        AudioFormat fmt = stream.getFormat();
        int frameSize = fmt.getFrameSize();
        for (long skip = (at - streamPos) * frameSize, s = 1; skip > 0 && s > 0; skip -= s) {
            s = stream.skip(skip);
        }
        if (buffer == null || buffer.length < n * frameSize) {
            buffer = new byte[n * frameSize];
        }
        int got = stream.readNBytes(buffer, 0, n * frameSize) / frameSize;
        int bytes = frameSize / fmt.getChannels();
        int shift = 64 - bytes * 8;
        boolean unsigned = fmt.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
        double scale = Math.pow(2, bytes * 8 - 1);
        for (int k = 0; k < got; k++) {
            long v = 0;
            for (int j = 0, off = k * frameSize + channel * bytes; j < bytes; j++) {
                v = v << 8 | buffer[off + (fmt.isBigEndian() ? j : bytes - 1 - j)] & 0xff;
            }
            out[outOff + k] = (float) ((unsigned ? v - scale : v << shift >> shift) / scale);
        }
        streamPos = at + n;
        if (streamPos >= f.frameOffset + f.getNumFrames()) {
            closeStream();
        }
    }

    private void closeStream() throws IOException {
        if (stream != null) {
            stream.close();
        }
        stream = null;
        streamFile = null;
    }

    /** A copy of the signal without its missing files. */
    public static SignalSource getSignalSourceWithoutMissingFiles(SignalSource s) {
        SignalSource c = new SignalSource(s.fileList.stream().filter(f -> Files.exists(f.getFilePath())).toList(),
                s.format, s.padGaps);
        c.startTime = s.startTime;
        c.spanStart = s.spanStart;
        return c;
    }

    /** The name of the file sounding at time t, empty if none. */
    public static String getSignalFileNameAtTime(SignalSource s, Instant t) {
        return s.fileList.stream().filter(f -> !t.isBefore(f.getStartTime()) && t.isBefore(f.getEndTime()))
                .map(f -> f.getFilePath().getFileName().toString()).findFirst().orElse("");
    }

    /** The (parts of) files inside [start, end], with the reference time at start. */
    public static SignalSource getSubSignalOfTime(SignalSource s, Instant start, Instant end) {
        List<SignalFile> parts = new ArrayList<>();
        for (SignalFile f : s.fileList) {
            long a = Math.max(0, framesBetween(f, start));
            long b = Math.min(f.getNumFrames(), framesBetween(f, end));
            if (a < b) {
                parts.add(new SignalFile(f, a, b - a));
            }
        }
        SignalSource sub = new SignalSource(parts, s.format, s.padGaps);
        sub.spanStart = start;
        return sub;
    }

    private static long framesBetween(SignalFile f, Instant t) {
        return Math.round(Duration.between(f.getStartTime(), t).toNanos() / 1e9 * f.getSampleRate());
    }

    /** If the files' root is missing, moves them under the root askNewRoot gives; true when the root exists. */
    public static boolean validateRootPath(SignalSource s, Function<Path, Path> askNewRoot) {
        Path root = s.getCommonRootPath();
        if (root == null || Files.exists(root)) {
            return root != null;
        }
        Path newRoot = askNewRoot.apply(root);
        if (newRoot == null) {
            return false;
        }
        s.fileList.forEach(f -> f.filePath = newRoot.resolve(root.relativize(f.filePath)));
        return Files.exists(s.getCommonRootPath());
    }

    /** True when all files of the signal exist. */
    public static boolean validateAllFilesExist(SignalSource s) {
        return s.fileList.stream().allMatch(f -> Files.exists(f.getFilePath()));
    }
}
