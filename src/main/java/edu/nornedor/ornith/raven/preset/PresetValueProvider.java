package edu.nornedor.ornith.raven.preset;

/**
 * Gives the current values to save as a preset.
 *
 * @param <T> the preset class
 */
public interface PresetValueProvider<T extends Preset> {

    /** @return the current values as a preset */
    T getValuesAsPreset();
}
