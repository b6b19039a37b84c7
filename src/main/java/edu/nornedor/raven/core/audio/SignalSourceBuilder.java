/*
 * Runs the reading of many sound files as a JavaFX Task, so it can go off the FX thread and report
 * progress and messages. The two public factories differ only in how they produce the path list: a
 * recursive walk filtered by extension and sorted with FilenameComparator, or a list the caller
 * gives. The shared task reads each path into a SignalFile, logging and collecting the failures.
 * It then orders the readable files by start time, builds one SignalSource with the earliest
 * file's format and applies the start time.
 */
package edu.nornedor.raven.core.audio;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.utils.FilenameComparator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Builds signals from sound files in background tasks (startTime null = from the names). */
public final class SignalSourceBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(SignalSourceBuilder.class);

    /** A task building the signal of all sound files under dir. */
    public static Task<SignalSourceResult> taskForPath(Path dir, Instant startTime, boolean padGaps) {
        // The walk runs inside the task's call, so scanning the directory also happens in the
        // background; try-with-resources closes the walk stream.
        return task(() -> {
            try (Stream<Path> walk = Files.walk(dir)) {
                return walk.filter(p -> AudioFileUtils.isProbablyAudioFile(p.toFile()))
                        .sorted(new FilenameComparator()).toList();
            }
        }, startTime, padGaps);
    }

    /** A task building the signal of the given sound files. */
    public static Task<SignalSourceResult> taskForList(List<Path> files, Instant startTime, boolean padGaps) {
        return task(() -> files, startTime, padGaps);
    }

    private static Task<SignalSourceResult> task(Callable<List<Path>> lister, Instant startTime, boolean padGaps) {
        return new Task<>() {
            @Override
            protected SignalSourceResult call() throws Exception {
                List<Path> paths = lister.call();
                List<SignalFile> files = new ArrayList<>();
                List<Path> bad = new ArrayList<>();
                // Cancelling stops the loop before the next file.
                for (int i = 0; i < paths.size() && !isCancelled(); i++) {
                    Path path = paths.get(i);
                    updateMessage(path.getFileName().toString());
                    try {
                        // A file that fails to read does not stop the task; it goes to the bad
                        // list returned with the signal.
                        files.add(new SignalFile(path));
                    } catch (IOException e) {
                        LOG.warn("Unreadable sound file {}: {}", path, e.getMessage());
                        bad.add(path);
                    }
                    // Progress counts failed files too, so it ends at paths.size() of
                    // paths.size(), e.g. 3 of 3 with one bad file.
                    updateProgress(i + 1, paths.size());
                }
                // With no readable file the task fails with a localized message, so a SignalSource
                // is never built here from an empty list.
                if (files.isEmpty()) {
                    throw new IOException(Application.getLanguageManager().getResourceBundle("raven-core")
                            .getString("signal.no.sound.files"));
                }
                // Sorting by start time, taken from the file names or modified times, replaces the
                // name order from the walk.
                files.sort(Comparator.comparing(SignalFile::getStartTime));
                SignalFile first = files.get(0);
                SignalSource signal = new SignalSource(files,
                        new SignalFormat(first.getSampleRate(), first.getNumChannels()), padGaps);
                // Called after construction because it works on the file list; null keeps the
                // times from names or modified times and sets every shift to zero.
                signal.setStartTime(startTime);
                return new SignalSourceResult(signal, bad);
            }
        };
    }
}
