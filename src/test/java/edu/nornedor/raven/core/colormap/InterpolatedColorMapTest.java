/*
 * For every colour map from ColorMapProvider, checks that the inverted map at f gives the colour
 * of the original at 1 − f. Each map is cast to InterpolatedColorMap, so a map of any other type
 * fails the test.
 */
package edu.nornedor.raven.core.colormap;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InterpolatedColorMapTest {

    @Test
    void invertedMapRunsTheOtherWay() {
        for (ColorMap map : ColorMapProvider.getAllColorMaps()) {
            ColorMap inverted = InterpolatedColorMap.createInvertedColorMap((InterpolatedColorMap) map);
            for (double f : new double[]{0, 0.3, 0.55, 1}) {
                Color a = map.getColor(1 - f);
                Color b = inverted.getColor(f);
                // The summed absolute RGB difference must stay within 1e-6, and the message names
                // the map and f.
                assertEquals(0, Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen())
                        + Math.abs(a.getBlue() - b.getBlue()), 1e-6, map.getName() + " at " + f);
            }
        }
    }
}
