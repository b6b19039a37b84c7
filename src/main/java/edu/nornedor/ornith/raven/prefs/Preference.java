package edu.nornedor.ornith.raven.prefs;

import java.util.function.Function;

/** A named setting kept by the {@link PreferenceManager}. */
public abstract class Preference<T> {
    private final String key;
    private final Function<String, T> parser;
    private T value;

    Preference(String key, T value, Function<String, T> parser) {
        this.key = key;
        this.value = value;
        this.parser = parser;
    }

    /** The key the value is stored under. */
    public String getKey() {
        return key;
    }

    /** The value. */
    public T getValue() {
        return value;
    }

    /** Sets the value; the manager writes it when storing this preference. */
    public void setValue(T value) {
        this.value = value;
    }

    /** The value the text gives, or null if not valid. */
    T fromText(String text) {
        try {
            return parser.apply(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void setText(String text) {
        T candidate = fromText(text);
        if (candidate != null) {
            value = candidate;
        }
    }
}
