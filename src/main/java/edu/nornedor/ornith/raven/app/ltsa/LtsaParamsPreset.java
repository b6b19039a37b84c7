/*
 * Wraps one LtsaParams object as a preset of the LTSA params type under a fixed display name, so
 * it can be stored as a named preset and serialized to JSON.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.preset.Preset;
import edu.nornedor.raven.core.view.LtsaParams;

public class LtsaParamsPreset extends Preset {
    private final LtsaParams ltsaParams;

    public LtsaParamsPreset(LtsaParams ltsaParams) {
        super(new LtsaParamsPresetType(), "Raven LTSA Parameters Preset");
        this.ltsaParams = ltsaParams;
    }

    /**
     * Getter for LTSA params.
     * @return LtsaParams
     */
    public LtsaParams getLtsaParams() {
        return ltsaParams;
    }
}
