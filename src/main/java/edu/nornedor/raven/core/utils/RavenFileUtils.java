package edu.nornedor.raven.core.utils;

import edu.nornedor.ornith.raven.prefs.StringPreference;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;

/** Raven file types and file chooser helpers. */
public final class RavenFileUtils {

    /** True for a .ravenltsa file. */
    public static boolean isRavenLtsa(File file) {
        return hasExtension(file, ".ravenltsa");
    }

    /** True for a .ravensignal file. */
    public static boolean isRavenSignal(File file) {
        return hasExtension(file, ".ravensignal");
    }

    /** True for a selection table (.txt) file. */
    public static boolean isRavenTable(File file) {
        return hasExtension(file, ".txt");
    }

    private static boolean hasExtension(File file, String ext) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(ext);
    }

    /** The path with its extension replaced by extWithDot (e.g. ".txt"). */
    public static Path replaceExtension(Path path, String extWithDot) {
        return path.resolveSibling(FilenameUtils.removeExtension(path.getFileName().toString()) + extWithDot);
    }

    /** Sets the chooser's initial directory to the preference's, if it exists. */
    public static void setLastDirFromPref(StringPreference pref, FileChooser chooser) {
        chooser.setInitialDirectory(existingDir(pref));
    }

    /** The same for a directory chooser. */
    public static void setLastDirFromPref(StringPreference pref, DirectoryChooser chooser) {
        chooser.setInitialDirectory(existingDir(pref));
    }

    private static File existingDir(StringPreference pref) {
        return Optional.ofNullable(pref.getValue()).map(File::new).filter(File::isDirectory).orElse(null);
    }
}
