package edu.nornedor.ornith.raven.preset;

/** Gives the current values to save as a preset. */
public interface PresetValueProvider<T extends Preset> {
    /** The current values as a preset. */
    T getValuesAsPreset();
}
