/*
 * Registers the LTSA-parameters preset type, saves a preset through PresetClient, and reads it
 * back by name. It then checks how resource deployment treats Default.json once it has been edited
 * on disk. Deploying with false leaves the edit in place. Deploying with true rewrites the file as
 * the JSON of a preset with default LtsaParams.
 */
package edu.nornedor.ornith.raven.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.ornith.raven.app.ltsa.LtsaParamsPreset;
import edu.nornedor.ornith.raven.app.ltsa.LtsaParamsPresetType;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.view.LtsaParams;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PresetClientTest {
    @Test
    void savedAndDeployedPresetsAreReadBack() throws Exception {
        TestSupport.startFx();
        PresetType type = new LtsaParamsPresetType();
        Application.getPresetManager().registerPresetType(type);
        LtsaParams params = new LtsaParams();
        params.setTimeResolution(30);
        // The supplier captures params, so the preset saved under a name holds a time resolution
        // of 30.
        PresetClient<LtsaParamsPreset> client = new PresetClient<>(type, () -> new LtsaParamsPreset(params));
        client.save("Thirty");
        // The saved name shows up among the preset box items.
        assertTrue(client.getPresetBox().getItems().contains("Thirty"));
        assertEquals(30, client.getPresetForName("Thirty").getLtsaParams().getTimeResolution());
        // An unknown name yields null rather than an exception.
        assertNull(client.getPresetForName("None"));

        Path deployed = Application.getPresetManager().getPresetFolder(type).resolve("Default.json");
        Files.writeString(deployed, "edited");
        Application.getResourceManager().deployResources(false);
        assertEquals("edited", Files.readString(deployed));
        Application.getResourceManager().deployResources(true);
        // The expected text is made with the same Gson instance, so the comparison is on exact
        // file content.
        assertEquals(RavenGson.getGson().toJson(new LtsaParamsPreset(new LtsaParams())), Files.readString(deployed));
    }
}
