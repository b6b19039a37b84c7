package edu.nornedor.ornith.raven.preset;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.resource.ResourceManager.ResourceFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The preset types and their folders in the data folder. */
public class PresetManager {
    private static final Logger LOG = LoggerFactory.getLogger(PresetManager.class);

    /** Makes the folder of the type's presets. */
    public void registerPresetType(PresetType type) {
        try {
            Files.createDirectories(getPresetFolder(type));
        } catch (IOException e) {
            LOG.error("Cannot make the preset folder for {}", type.getName(), e);
        }
    }

    /** @return {@code <data dir>/Presets/<type name>} */
    public Path getPresetFolder(PresetType type) {
        return Application.getResourceManager().getResourceFolder(ResourceFolder.Presets).resolve(type.getName());
    }
}
