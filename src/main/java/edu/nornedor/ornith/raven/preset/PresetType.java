package edu.nornedor.ornith.raven.preset;

/** A kind of preset: its name (also its folder's name) and its class. */
public class PresetType {
    private final String name;
    private final Class<? extends Preset> presetClass;

    /** Makes the type of that name, whose presets are of presetClass. */
    public PresetType(String name, Class<? extends Preset> presetClass) {
        this.name = name;
        this.presetClass = presetClass;
    }

    /** The type's name. */
    public String getName() {
        return name;
    }

    /** The class of its presets. */
    public Class<? extends Preset> getPresetClass() {
        return presetClass;
    }
}
