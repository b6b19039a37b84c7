package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.stream.Collectors;

/** The paths used last, newest first, kept in a private preference. */
public class RecentPathList {
    private final int size;
    private final StringPreference preference;
    private final LinkedList<Path> paths = new LinkedList<>();

    /** Makes the list of at most size paths, kept under the preference key. */
    public RecentPathList(int size, String key) {
        this.size = size;
        preference = Application.getPreferenceManager().createPrivateStringPreference(key, "");
        preference.getValue().lines().filter(s -> !s.isEmpty()).limit(size).map(Path::of).forEach(paths::add);
    }

    /** The paths, newest first. */
    public LinkedList<Path> getObjects() {
        return paths;
    }

    /** Puts the path first (once), drops the oldest beyond the size and stores the list. */
    public void addItem(Path path) {
        paths.remove(path);
        paths.addFirst(path);
        while (paths.size() > size) {
            paths.removeLast();
        }
        preference.setValue(paths.stream().map(Path::toString).collect(Collectors.joining("\n")));
        Application.getPreferenceManager().storePreference(preference);
    }
}
