/*
 * Builds signals from WAV files whose names carry start times and checks the timeline derived from
 * them. It also checks frame reading with and without zero-padded gaps, sub-signals, saving and
 * loading, and repairing moved paths. The writeSignal helper writes two 2 s, 8 kHz tones starting
 * at 12:00:00 and 12:00:03, leaving a 1 s gap between them. Each test runs a SignalSourceBuilder
 * task synchronously through run, and the remaining tests cover unreadable files and number-aware
 * name ordering.
 */
package edu.nornedor.raven.core.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.utils.FilenameComparator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

import javafx.concurrent.Task;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignalSourceTest {
    /**
     * This is the time coded in the name of the earlier file.
     */
    private static final Instant T0 = Instant.parse("2024-05-01T12:00:00Z");
    @TempDir
    Path tmp;

    /** The signal of a/: 2 s tones at 8 kHz from 12:00:00 and (in sub/) 12:00:03. */
    private SignalSource writeSignal(boolean padGaps) throws Exception {
        // Creates a/sub; the later file goes in sub and the earlier file in a, so the scan must
        // both recurse into subfolders and sort by time.
        Path dir = Files.createDirectories(tmp.resolve("a/sub"));
        TestSupport.writeTone(dir.resolve("rec_20240501_120003.wav"), 8000, 1, 2, 1000, 0.5);
        TestSupport.writeTone(dir.getParent().resolve("rec_20240501_120000.wav"), 8000, 1, 2, 1000, 0.5);
        Files.writeString(dir.resolve("notes.txt"), "not sound");
        // The text file in sub is skipped, leaving two files in the signal.
        return run(SignalSourceBuilder.taskForPath(dir.getParent(), null, padGaps)).signal();
    }

    /**
     * Starts FX and the application, runs the task on the calling thread, and returns its result;
     * get rethrows any failure from the task.
     */
    private static SignalSourceResult run(Task<SignalSourceResult> task) throws Exception {
        TestSupport.startFx();
        task.run();
        return task.get();
    }

    @Test
    void buildsTimelineFromFileNames() throws Exception {
        SignalSource s = writeSignal(false);
        assertEquals(T0, s.getReferenceTime());
        assertEquals(T0.plusSeconds(3), s.getFileList().get(1).getStartTime());
        // The raw span is 32000 frames, two files of 2 s at 8000 Hz; the composite span is 40000
        // frames, 5 s from 12:00:00 to 12:00:05 including the 1 s gap.
        assertEquals(32000, s.getExtentRaw().getSpan());
        assertEquals(40000, s.getExtentComposite().getSpan());
        assertEquals(Duration.ofSeconds(5), s.getDurationComposite());
        // 3.5 s falls within the second file, which spans 3 to 5 s; 2.5 s falls in the gap, so the
        // name is empty.
        assertEquals("rec_20240501_120003.wav", SignalSource.getSignalFileNameAtTime(s, T0.plusMillis(3500)));
        assertEquals("", SignalSource.getSignalFileNameAtTime(s, T0.plusMillis(2500)));
        // A dash followed by a yyyyMMdd'T'HHmmss stamp is read as a start time too, while a name
        // holding only a year yields null.
        assertEquals(T0, SignalFile.startTimeFromName("x-20240501T120000.wav"));
        assertNull(SignalFile.startTimeFromName("x_2024.wav"));

        Instant hand = Instant.parse("2020-01-01T00:00:00Z");
        // A manual start time shifts the whole timeline, and the second file stays 3 s after it;
        // setting null brings back the times from the names.
        s.setStartTime(hand);
        assertEquals(hand.plusSeconds(3), s.getFileList().get(1).getStartTime());
        s.setStartTime(null);
        assertEquals(T0, s.getReferenceTime());
    }

    @Test
    void readsFramesWithAndWithoutPaddedGaps() throws Exception {
        SignalSource s = writeSignal(true);
        // Reads 8005 frames from frame 15998: frame 15998 is sin(2π·1000·15998/8000) = −1, giving
        // −0.5; frames 16000 to 23999 are the padded gap (indexes 2 to 8001); and index 8004 is
        // frame 2 of the second file, sin(π/2), giving 0.5.
        float[] gap = s.readFrames(0, 15998, 8005);
        assertEquals(-0.5f, gap[0], 1e-3f);
        for (int i = 2; i < 8002; i++) {
            assertEquals(0f, gap[i]);
        }
        assertEquals(0.5f, gap[8004], 1e-3f);
        // Reading at frame 40000, the composite end, returns zeros.
        assertArrayEquals(new float[4], s.readFrames(0, 40000, 4));
        s.setPadGaps(false);
        // Without padding, frame 16002 is frame 2 of the second file, so the files lie end to end.
        assertEquals(0.5f, s.readFrames(0, 16002, 1)[0], 1e-3f);
    }

    @Test
    void subSignalHoldsPartsOfBothFiles() throws Exception {
        SignalSource s = writeSignal(true);
        // The range from 1.5 s to 3.5 s takes 0.5 s (4000 frames) from each file; its 16000 frames
        // equal the padded frames of s starting at 12000 = 1.5 s × 8000.
        SignalSource sub = SignalSource.getSubSignalOfTime(s, T0.plusMillis(1500), T0.plusMillis(3500));
        assertEquals(T0.plusMillis(1500), sub.getReferenceTime());
        assertEquals(List.of(4000L, 4000L), sub.getFileList().stream().map(SignalFile::getNumFrames).toList());
        assertArrayEquals(s.readFrames(0, 12000, 16000), sub.readFrames(0, 0, 16000));
    }

    @Test
    void savesLoadsAndRepairsPaths() throws Exception {
        SignalSource s = writeSignal(true);
        Path file = tmp.resolve("s.ravensignal");
        // The signal loaded from the saved file must equal the original.
        s.save(file);
        assertEquals(s, SignalSource.load(file));

        // After the move, the stored paths point nowhere, so every file counts as missing.
        Path moved = Files.move(tmp.resolve("a"), tmp.resolve("moved"));
        assertFalse(SignalSource.validateAllFilesExist(s));
        assertEquals(0, SignalSource.getSignalSourceWithoutMissingFiles(s).getFileList().size());
        // A resolver returning null leaves the paths unrepaired; returning the new root rewrites
        // each path and keeps its sub/ part.
        assertFalse(SignalSource.validateRootPath(s, p -> null));
        assertTrue(SignalSource.validateRootPath(s, p -> moved));
        assertEquals(moved.resolve("sub/rec_20240501_120003.wav"), s.getFileList().get(1).getFilePath());
        Files.delete(moved.resolve("rec_20240501_120000.wav"));
        assertEquals(1, SignalSource.getSignalSourceWithoutMissingFiles(s).getFileList().size());
    }

    @Test
    void reportsUnreadableFiles() throws Exception {
        // bad.wav holds text, so the builder lists it in badFiles and builds the signal from
        // good.wav alone, whose two channels set the format.
        Path bad = Files.writeString(tmp.resolve("bad.wav"), "text, not sound");
        Path good = TestSupport.writeTone(tmp.resolve("good.wav"), 8000, 2, 1, 500, 0.5);
        SignalSourceResult r = run(SignalSourceBuilder.taskForList(List.of(bad, good), null, false));
        assertEquals(List.of(bad), r.badFiles());
        assertEquals(2, r.signal().getSignalFormat().getNumChannels());
    }

    @Test
    void ordersFileNamesByNumbers() {
        // Digit runs compare as numbers, so f2 comes before f10, while e9 still comes before both
        // because e sorts before f.
        assertEquals(Stream.of("e9.wav", "f2.wav", "f10.wav").map(Path::of).toList(),
                Stream.of("f10.wav", "f2.wav", "e9.wav").map(Path::of).sorted(new FilenameComparator()).toList());
    }
}
