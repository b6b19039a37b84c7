package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.preset.PresetType;

/** Preset type of the LTSA parameters. */
public class LtsaParamsPresetType extends PresetType {
    /** Makes the type "LtsaParams". */
    public LtsaParamsPresetType() {
        super("LtsaParams", LtsaParamsPreset.class);
    }
}
