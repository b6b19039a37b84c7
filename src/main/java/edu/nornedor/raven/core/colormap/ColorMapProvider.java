package edu.nornedor.raven.core.colormap;

import java.util.List;

import javafx.scene.paint.Color;

/** Holds the colour maps the user can choose. */
public final class ColorMapProvider {
    private static final List<ColorMap> MAPS = List.of(
            new InterpolatedColorMap(ColorMapID.JET_BLACK, Color.BLACK, Color.rgb(0, 0, 160), Color.BLUE,
                    Color.CYAN, Color.YELLOW, Color.RED, Color.rgb(128, 0, 0)),
            new InterpolatedColorMap(ColorMapID.GRAYSCALE, Color.BLACK, Color.WHITE),
            new InterpolatedColorMap(ColorMapID.HOT, Color.BLACK, Color.RED, Color.YELLOW, Color.WHITE));

    private ColorMapProvider() {
    }

    /** The map of that display name, or null. */
    public static ColorMap getColorMap(String displayName) {
        return MAPS.stream().filter(m -> m.getName().equals(displayName)).findFirst().orElse(null);
    }

    /** All colour maps. */
    public static List<ColorMap> getAllColorMaps() {
        return MAPS;
    }
}
