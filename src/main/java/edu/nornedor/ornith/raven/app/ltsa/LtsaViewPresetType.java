package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.preset.Preset;
import edu.nornedor.ornith.raven.preset.PresetType;

/** Preset type of the LTSA view. */
public class LtsaViewPresetType extends PresetType {
    /** Makes the type "LtsaView". */
    public LtsaViewPresetType() {
        super("LtsaView", Preset.class);
    }
}
