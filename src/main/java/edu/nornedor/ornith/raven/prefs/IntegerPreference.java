package edu.nornedor.ornith.raven.prefs;

/** A preference holding a whole number. */
public class IntegerPreference extends Preference<Integer> {
    IntegerPreference(String key, Integer value) {
        super(key, value, Integer::valueOf);
    }
}
