package edu.nornedor.raven.core.audio;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/** Tells sound files by their extension. */
public final class AudioFileUtils {
    private static final Set<String> EXTENSIONS = Set.of("wav", "aif", "aiff", "au");

    /** True for a file with a sound extension (wav, aif, aiff, au). */
    public static boolean isProbablyAudioFile(File file) {
        return file.isFile() && EXTENSIONS.contains(FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT));
    }
}
