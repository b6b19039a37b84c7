package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.preset.PresetType;

/**
 * Preset type of the LTSA parameters.
 */
public class LtsaParamsPresetType extends PresetType {

    /** Makes the type named "LtsaParams", whose presets are LtsaParamsPresets. */
    public LtsaParamsPresetType() {
        super("LtsaParams", LtsaParamsPreset.class);
    }
}
