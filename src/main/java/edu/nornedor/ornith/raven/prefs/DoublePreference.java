package edu.nornedor.ornith.raven.prefs;

/** A preference holding a decimal number. */
public class DoublePreference extends Preference<Double> {
    DoublePreference(String key, Double value) {
        super(key, value, Double::valueOf);
    }
}
