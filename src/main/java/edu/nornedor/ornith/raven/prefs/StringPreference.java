/*
 * Holds text; parsing returns the trimmed text as is, so any text is valid.
 */
package edu.nornedor.ornith.raven.prefs;

/** A preference holding text. */
public class StringPreference extends Preference<String> {
    StringPreference(String key, String value) {
        super(key, value, String::toString);
    }
}
