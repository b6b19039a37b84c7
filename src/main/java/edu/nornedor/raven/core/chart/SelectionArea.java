/*
 * Turns mouse drags over a chart's plot into a pan of both axes or a new selection, and draws the
 * active selection as a box. A press records the clamped start point. A drag either pans by the
 * movement since the last event or draws the rubber-band box. A release builds an EventDefinition
 * from the box and hands it to the chart's SelectionManager. update() redraws the box for the
 * stored selection.
 */
package edu.nornedor.raven.core.chart;

import java.time.Duration;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/** The layer over a chart's plot: drags select (or pan); shows the active selection. */
public class SelectionArea extends Pane implements ActiveSelectionListener {
    private final GramChart chart;
    private final InstantAxis xAxis;
    private final FrequencyAxis yAxis;
    private final Rectangle box = new Rectangle();
    private EventDefinition shown;
    private double startX;
    private double startY;

    SelectionArea(GramChart chart) {
        this.chart = chart;
        xAxis = chart.getXAxis();
        yAxis = chart.getYAxis();
        // The clip keeps the box inside the plot when a selection reaches past the visible range.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
        // Unmanaged, so the box is left out of the pane's layout.
        box.setManaged(false);
        box.setVisible(false);
        box.setFill(Color.rgb(255, 255, 255, 0.15));
        box.setStroke(Color.RED);
        getChildren().add(box);
        setOnMousePressed(e -> {
            requestFocus();
            startX = x(e);
            startY = y(e);
        });
        setOnMouseDragged(e -> {
            if (chart.isPanMode()) {
                xAxis.pan(x(e) - startX);
                yAxis.pan(y(e) - startY);
                // Moving the start point makes each pan step use only the movement since the
                // previous drag event.
                startX = x(e);
                startY = y(e);
            } else {
                showBox(startX, startY, x(e), y(e));
            }
        });
        setOnMouseReleased(this::select);
    }

    private double x(MouseEvent e) {
        // Clamps to the area, so drags past the edge select up to the edge.
        return Math.max(0, Math.min(getWidth(), e.getX()));
    }

    private double y(MouseEvent e) {
        return Math.max(0, Math.min(getHeight(), e.getY()));
    }

    private void select(MouseEvent e) {
        // A drag with no width or no height makes no selection. update() then puts the box back on
        // the active selection, replacing the drag box.
        if (chart.isPanMode() || x(e) == startX || y(e) == startY) {
            update();
            return;
        }
        // Screen y grows downward, so the larger y gives the lower frequency. The channel is
        // always 0, and times count from the chart's reference.
        chart.getSelectionManager().setActiveSelection(new EventDefinition(chart.getReferenceTime(),
                xAxis.getValueForDisplay(Math.min(startX, x(e))), xAxis.getValueForDisplay(Math.max(startX, x(e))),
                yAxis.getValueForDisplay(Math.max(startY, y(e))), yAxis.getValueForDisplay(Math.min(startY, y(e))),
                0, null));
    }

    private void showBox(double x1, double y1, double x2, double y2) {
        box.setX(Math.min(x1, x2));
        box.setY(Math.min(y1, y2));
        box.setWidth(Math.abs(x2 - x1));
        box.setHeight(Math.abs(y2 - y1));
        box.setVisible(true);
    }

    void update() {
        if (shown == null) {
            box.setVisible(false);
            return;
        }
        // Moves the selection's times onto the chart's reference. If the selection's reference is
        // 2 s after the chart's, the offset is +2,000,000,000 ns.
        long offset = Duration.between(chart.getReferenceTime(), shown.getReference()).toNanos();
        showBox(xAxis.getDisplayPosition(shown.getMinTime() + offset), yAxis.getDisplayPosition(shown.getMinFreq()),
                xAxis.getDisplayPosition(shown.getMaxTime() + offset), yAxis.getDisplayPosition(shown.getMaxFreq()));
    }

    /** Whether the mouse is over the area. */
    public boolean isMouseEntered() {
        return isHover();
    }

    /** Draws the new active selection (none for null). */
    @Override
    public void activeSelectionChanged(EventDefinition selection) {
        shown = selection;
        update();
    }
}
