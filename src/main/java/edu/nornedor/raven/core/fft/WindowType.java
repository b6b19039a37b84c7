package edu.nornedor.raven.core.fft;

/** Window functions applied before a DFT. */
public enum WindowType {
    HANN("Hann");

    private final String value;

    WindowType(String value) {
        this.value = value;
    }

    /** The window's display name. */
    public String getValue() {
        return value;
    }
}
