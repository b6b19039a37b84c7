package edu.nornedor.ornith.raven.prefs;

/** A preference holding true or false. */
public class BooleanPreference extends Preference<Boolean> {
    BooleanPreference(String key, Boolean value) {
        super(key, value, Boolean::valueOf);
    }
}
