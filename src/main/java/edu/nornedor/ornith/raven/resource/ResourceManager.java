package edu.nornedor.ornith.raven.resource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The application's data folder in the user's home and the files deployed into it.
 */
public class ResourceManager {

    /** Folders of the data folder. */
    public enum ResourceFolder { Ltsa, Presets }

    /** @return {@code <user.home>/<raven.wb.folder>/<raven.app.folder>} (system properties) */
    public Path getRavenDataDir() {
        return Path.of(System.getProperty("user.home"), System.getProperty("raven.wb.folder", "Raven Workbench"),
                System.getProperty("raven.app.folder", "Raven Expedition"));
    }

    /** Makes the data folder and copies the files listed in /deploy/files.txt into it (existing ones if overwrite). */
    public void deployResources(boolean overwrite) throws IOException {
        Path dataDir = Files.createDirectories(getRavenDataDir());
        for (String name : IOUtils.resourceToString("/deploy/files.txt", StandardCharsets.UTF_8).split("\\R")) {
            File target = dataDir.resolve(name).toFile();
            if (overwrite || !target.exists()) {
                FileUtils.copyURLToFile(ResourceManager.class.getResource("/deploy/" + name), target);
            }
        }
    }

    /** @return the folder, made if missing */
    public Path createResourceFolder(ResourceFolder folder) throws IOException {
        return Files.createDirectories(getResourceFolder(folder));
    }

    /** @return the folder of the data folder named like folder */
    public Path getResourceFolder(ResourceFolder folder) {
        return getRavenDataDir().resolve(folder.name());
    }
}
