package edu.nornedor.ornith.raven.prefs;

/**
 * An integer preference whose value must lie within min..max.
 */
public class BoundedIntegerPreference extends IntegerPreference {
    private final int min;
    private final int max;

    BoundedIntegerPreference(String key, int value, int min, int max) {
        super(key, value);
        this.min = min;
        this.max = max;
    }

    @Override
    boolean accepts(Integer candidate) {
        return candidate >= min && candidate <= max;
    }
}
