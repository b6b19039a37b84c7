package edu.nornedor.raven.core.chart;

import java.time.Duration;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/** The layer over a chart's plot: a drag selects (in pan mode: moves the view); draws the active selection. */
public class SelectionArea extends Pane implements ActiveSelectionListener {
    private final GramChart chart;
    private final Rectangle box = new Rectangle();
    private EventDefinition shown;
    private boolean mouseEntered;
    private double startX;
    private double startY;

    SelectionArea(GramChart chart) {
        this.chart = chart;
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
        box.setManaged(false);
        box.setVisible(false);
        box.setFill(Color.rgb(255, 255, 255, 0.15));
        box.setStroke(Color.RED);
        getChildren().add(box);
        setOnMouseEntered(e -> mouseEntered = true);
        setOnMouseExited(e -> mouseEntered = false);
        setOnMousePressed(e -> {
            requestFocus();
            startX = x(e);
            startY = y(e);
        });
        setOnMouseDragged(e -> {
            if (chart.isPanMode()) {
                chart.getXAxis().pan(x(e) - startX);
                chart.getYAxis().pan(y(e) - startY);
                startX = x(e);
                startY = y(e);
            } else {
                showBox(Math.min(startX, x(e)), Math.min(startY, y(e)), Math.abs(x(e) - startX),
                        Math.abs(y(e) - startY));
            }
        });
        setOnMouseReleased(this::select);
    }

    private double x(MouseEvent e) {
        return Math.max(0, Math.min(getWidth(), e.getX()));
    }

    private double y(MouseEvent e) {
        return Math.max(0, Math.min(getHeight(), e.getY()));
    }

    private void select(MouseEvent e) {
        if (chart.isPanMode() || x(e) == startX || y(e) == startY) {
            update();
            return;
        }
        InstantAxis xAxis = chart.getXAxis();
        FrequencyAxis yAxis = chart.getYAxis();
        chart.getSelectionManager().setActiveSelection(new EventDefinition(chart.getReferenceTime(),
                xAxis.getValueForDisplay(Math.min(startX, x(e))), xAxis.getValueForDisplay(Math.max(startX, x(e))),
                yAxis.getValueForDisplay(Math.max(startY, y(e))), yAxis.getValueForDisplay(Math.min(startY, y(e))),
                0, null));
    }

    private void showBox(double x, double y, double w, double h) {
        box.setX(x);
        box.setY(y);
        box.setWidth(w);
        box.setHeight(h);
        box.setVisible(true);
    }

    void update() {
        if (shown == null) {
            box.setVisible(false);
            return;
        }
        long offset = Duration.between(chart.getReferenceTime(), shown.getReference()).toNanos();
        double x1 = chart.getXAxis().getDisplayPosition(shown.getMinTime() + offset);
        double x2 = chart.getXAxis().getDisplayPosition(shown.getMaxTime() + offset);
        double y1 = chart.getYAxis().getDisplayPosition(shown.getMaxFreq());
        showBox(x1, y1, x2 - x1, chart.getYAxis().getDisplayPosition(shown.getMinFreq()) - y1);
    }

    /** @return whether the mouse is over the area */
    public boolean isMouseEntered() {
        return mouseEntered;
    }

    /** Draws the new active selection (none for null). */
    @Override
    public void activeSelectionChanged(EventDefinition selection) {
        shown = selection;
        update();
    }
}
