package edu.nornedor.raven.core.colormap;

/** The colour maps there are. */
public enum ColorMapID {
    JET_BLACK("Jet Black"),
    GRAYSCALE("Grayscale"),
    HOT("Hot");

    /** The name shown to the user and kept in preferences. */
    public final String displayName;

    ColorMapID(String displayName) {
        this.displayName = displayName;
    }
}
