package edu.nornedor.raven.core.utils;

import edu.nornedor.ornith.raven.prefs.StringPreference;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;

/**
 * Raven file types and file chooser helpers.
 */
public final class RavenFileUtils {

    /** @return true for a .ravenltsa file */
    public static boolean isRavenLtsa(File file) {
        return hasExtension(file, ".ravenltsa");
    }

    /** @return true for a .ravensignal file */
    public static boolean isRavenSignal(File file) {
        return hasExtension(file, ".ravensignal");
    }

    /** @return true for a selection table (.txt) file */
    public static boolean isRavenTable(File file) {
        return hasExtension(file, ".txt");
    }

    private static boolean hasExtension(File file, String ext) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(ext);
    }

    /** @return the path with its extension replaced by extWithDot (e.g. ".txt") */
    public static Path replaceExtension(Path path, String extWithDot) {
        return path.resolveSibling(FilenameUtils.removeExtension(path.getFileName().toString()) + extWithDot);
    }

    /** Sets the chooser's initial directory to the preference's value when that directory exists. */
    public static void setLastDirFromPref(StringPreference pref, FileChooser chooser) {
        chooser.setInitialDirectory(existingDir(pref));
    }

    /** Sets the chooser's initial directory to the preference's value when that directory exists. */
    public static void setLastDirFromPref(StringPreference pref, DirectoryChooser chooser) {
        chooser.setInitialDirectory(existingDir(pref));
    }

    private static File existingDir(StringPreference pref) {
        return Optional.ofNullable(pref.getValue()).map(File::new).filter(File::isDirectory).orElse(null);
    }
}
