package edu.nornedor.raven.core.colormap;

import javafx.scene.paint.Color;

/** Maps a fraction from 0 to 1 to a colour. */
public interface ColorMap {
    /** The name shown to the user. */
    String getName();

    /** The colour at a fraction (0 to 1) of the map. */
    Color getColor(double fraction);
}
