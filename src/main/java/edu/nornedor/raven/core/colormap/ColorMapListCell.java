/*
 * A list cell that shows a colour map's name next to a 40 by 12 swatch painted with the map's
 * colours.
 */
package edu.nornedor.raven.core.colormap;

import java.util.stream.IntStream;

import javafx.scene.control.ListCell;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;

/** A list cell showing a colour map as a gradient swatch and its name. */
public class ColorMapListCell extends ListCell<ColorMap> {
    @Override
    protected void updateItem(ColorMap item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so an empty cell clears any text and swatch left from an earlier item.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        setText(item.getName());
        // Samples the map at eleven points from 0 to 1 in steps of 0.1, giving the gradient's
        // stops.
        setGraphic(new Rectangle(40, 12, new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE,
                IntStream.rangeClosed(0, 10).mapToObj(i -> new Stop(i / 10.0, item.getColor(i / 10.0))).toList())));
    }
}
