package edu.nornedor.ornith.raven.cal;

import edu.nornedor.raven.core.audio.AudioFileUtils;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.utils.DaemonThreadFactory;
import edu.nornedor.raven.core.utils.FilenameComparator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the sound files under a folder and groups them by recording day (UTC), on its own daemon thread.
 */
public final class CalendarController {
    private static final Logger LOG = LoggerFactory.getLogger(CalendarController.class);
    private static final CalendarController INSTANCE = new CalendarController();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("calendar"));
    private CompletableFuture<SortedMap<LocalDate, List<Path>>> days = CompletableFuture.completedFuture(new TreeMap<>());

    private CalendarController() {
    }

    /** @return the one calendar controller */
    public static CalendarController getInstance() {
        return INSTANCE;
    }

    /** Forgets the days found before, dropping a scan still running. */
    public void clearData() {
        days.cancel(true);
        days = CompletableFuture.completedFuture(new TreeMap<>());
    }

    /** Starts finding the sound files under dir and grouping them by recording day. */
    public void setData(Path dir) {
        LOG.debug("Scanning {} for recording days", dir);
        days = CompletableFuture.supplyAsync(() -> scan(dir), executor);
    }

    /** The days of the last setData, each with its files in name order; completes when the scan ends. */
    CompletableFuture<SortedMap<LocalDate, List<Path>>> getDays() {
        return days;
    }

    /** Stops the scanning thread. */
    public static void close() {
        INSTANCE.executor.shutdownNow();
    }

    private static SortedMap<LocalDate, List<Path>> scan(Path dir) {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> AudioFileUtils.isProbablyAudioFile(p.toFile()))
                    .sorted(new FilenameComparator())
                    .collect(Collectors.groupingBy(CalendarController::dayOf, TreeMap::new, Collectors.toList()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static LocalDate dayOf(Path file) {
        Instant start = SignalFile.startTimeFromName(file.getFileName().toString());
        try {
            return LocalDate.ofInstant(start != null ? start : Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
