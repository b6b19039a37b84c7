package edu.nornedor.ornith.raven.resource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/** The application's data folder in the user's home and the files deployed into it. */
public class ResourceManager {
    /** Folders of the data folder. */
    public enum ResourceFolder { Ltsa, Presets }

    /** @return {@code <user.home>/<raven.wb.folder>/<raven.app.folder>} (system properties) */
    public Path getRavenDataDir() {
        return Path.of(System.getProperty("user.home"), System.getProperty("raven.wb.folder", "Raven Workbench"),
                System.getProperty("raven.app.folder", "Raven Expedition"));
    }

    /** Copies the files listed in /deploy/files.txt to the data folder (over existing ones if overwrite). */
    public void deployResources(boolean overwrite) throws IOException {
        for (String name : IOUtils.resourceToString("/deploy/files.txt", StandardCharsets.UTF_8).split("\\R")) {
            Path target = getRavenDataDir().resolve(name);
            if (overwrite || !Files.exists(target)) {
                FileUtils.copyURLToFile(ResourceManager.class.getResource("/deploy/" + name), target.toFile());
            }
        }
    }

    /** The folder, made if missing. */
    public Path createResourceFolder(ResourceFolder folder) throws IOException {
        return Files.createDirectories(getResourceFolder(folder));
    }

    /** The folder of the data folder named like folder. */
    public Path getResourceFolder(ResourceFolder folder) {
        return getRavenDataDir().resolve(folder.name());
    }
}
