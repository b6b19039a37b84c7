package edu.nornedor.raven.core.colormap;

import java.util.Arrays;
import java.util.Collections;

import javafx.scene.paint.Color;

/** A colour map that interpolates between evenly spaced colour stops. */
public class InterpolatedColorMap implements ColorMap {
    private final ColorMapID id;
    private final Color[] stops;

    InterpolatedColorMap(ColorMapID id, Color... stops) {
        this.id = id;
        this.stops = stops;
    }

    /** A map of the same id, its colours reversed. */
    public static InterpolatedColorMap createInvertedColorMap(InterpolatedColorMap map) {
        Color[] reversed = map.stops.clone();
        Collections.reverse(Arrays.asList(reversed));
        return new InterpolatedColorMap(map.id, reversed);
    }

    /** The id of this map. */
    public ColorMapID getId() {
        return id;
    }

    @Override
    public String getName() {
        return id.displayName;
    }

    @Override
    public Color getColor(double fraction) {
        double pos = Math.max(0, Math.min(1, fraction)) * (stops.length - 1);
        int i = Math.min((int) pos, stops.length - 2);
        return stops[i].interpolate(stops[i + 1], pos - i);
    }
}
