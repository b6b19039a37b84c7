/*
 * Narrows IntegerPreference's parsing to min..max inclusive, so out-of-range text is treated like
 * unparsable text and setText leaves the value unchanged.
 */
package edu.nornedor.ornith.raven.prefs;

/** An integer preference whose value must lie within min..max. */
public class BoundedIntegerPreference extends IntegerPreference {
    private final int min;
    private final int max;

    BoundedIntegerPreference(String key, int value, int min, int max) {
        super(key, value);
        this.min = min;
        this.max = max;
    }

    @Override
    Integer fromText(String text) {
        Integer value = super.fromText(text);
        // With 1..30, "30" gives 30 while "31" and "0" give null.
        return value != null && value >= min && value <= max ? value : null;
    }
}
