package edu.nornedor.ornith.raven.preset;

/** Saved values of some part of the program; subclasses add the values. */
public class Preset {
    private final String type;
    private final String name;

    /** Makes the named preset of type (kept by its name, for Gson). */
    public Preset(PresetType type, String name) {
        this.type = type.getName();
        this.name = name;
    }
}
