package edu.nornedor.ornith.raven.prefs;

import java.util.function.Function;

/**
 * A named setting kept by the {@link PreferenceManager}.
 */
public abstract class Preference<T> {
    private final String key;
    private final Function<String, T> parser;
    private T value;

    Preference(String key, T value, Function<String, T> parser) {
        this.key = key;
        this.value = value;
        this.parser = parser;
    }

    /** @return the key the value is stored under */
    public String getKey() {
        return key;
    }

    /** @return the value */
    public T getValue() {
        return value;
    }

    /** @param value the new value, written when the manager stores this preference */
    public void setValue(T value) {
        this.value = value;
    }

    boolean accepts(T candidate) {
        return true;
    }

    /** @return the value written as text, or null when the text is no valid value */
    T fromText(String text) {
        try {
            T candidate = parser.apply(text.trim());
            return accepts(candidate) ? candidate : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
