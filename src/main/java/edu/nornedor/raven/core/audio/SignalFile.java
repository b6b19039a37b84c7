package edu.nornedor.raven.core.audio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** A sound file (or part of one) of a signal: its path, start time and format. */
public class SignalFile {
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{8})\\D?(\\d{6})");
    private static final DateTimeFormatter NAME_FORMAT =
            DateTimeFormatter.ofPattern("uuuuMMddHHmmss").withResolverStyle(ResolverStyle.STRICT);

    Path filePath;
    private final Instant startTime;
    /** shift set by hand on the signal */
    Duration shift = Duration.ZERO;
    private final long numFrames;
    /** frames of the file before this part */
    final long frameOffset;
    private final float sampleRate;
    private final int numChannels;

    /** Reads a sound file; its start is from its name, else its modified time. */
    SignalFile(Path path) throws IOException {
        filePath = path.toAbsolutePath();
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(filePath.toFile());
            numFrames = format.getFrameLength();
            sampleRate = format.getFormat().getSampleRate();
            numChannels = format.getFormat().getChannels();
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
        Instant named = startTimeFromName(filePath.getFileName().toString());
        startTime = named != null ? named : Files.getLastModifiedTime(filePath).toInstant();
        frameOffset = 0;
    }

    /** The part of whole of the given frames, starting offset frames in. */
    SignalFile(SignalFile whole, long offset, long frames) {
        filePath = whole.filePath;
        startTime = whole.getStartTime().plusNanos(Math.round(offset * 1e9 / whole.sampleRate));
        numFrames = frames;
        frameOffset = whole.frameOffset + offset;
        sampleRate = whole.sampleRate;
        numChannels = whole.numChannels;
    }

    /** The time of the first yyyyMMdd?HHmmss digits in the name (UTC), null if none. */
    public static Instant startTimeFromName(String fileName) {
        try {
            return NAME_TIME.matcher(fileName).results().findFirst()
                    .map(m -> LocalDateTime.parse(m.group(1) + m.group(2), NAME_FORMAT).toInstant(ZoneOffset.UTC))
                    .orElse(null);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The path of the sound file. */
    public Path getFilePath() {
        return filePath;
    }

    /** The time of the first frame. */
    public Instant getStartTime() {
        return startTime.plus(shift);
    }

    /** The time just after the last frame. */
    public Instant getEndTime() {
        return getStartTime().plusNanos(Math.round(numFrames * 1e9 / sampleRate));
    }

    /** The number of sample frames. */
    public long getNumFrames() {
        return numFrames;
    }

    /** The sample rate in Hz. */
    public float getSampleRate() {
        return sampleRate;
    }

    /** The number of channels. */
    public int getNumChannels() {
        return numChannels;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalFile f && filePath.equals(f.filePath) && getStartTime().equals(f.getStartTime())
                && numFrames == f.numFrames && frameOffset == f.frameOffset;
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, getStartTime(), numFrames, frameOffset);
    }
}
