/*
 * Keeps a data range from 0 to max and a visible window lower..upper, and maps values to pixels
 * along the axis width or height. Subclasses may override toU and fromU so the mapping is linear
 * in a unit u other than the raw value; range arithmetic is done in u and converted back. Changes
 * to the window go through setU, which clamps it inside 0..toU(max), redraws the ticks on the
 * canvas and runs the listeners. Vertical axes put the low end at the bottom.
 */
package edu.nornedor.raven.core.chart;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/** Base of the axes: data and visible ranges, in units u linear on screen; draws ticks. */
abstract class ChartAxis extends Region {
    private final Canvas canvas = new Canvas();
    private final boolean vertical;
    private final List<Runnable> listeners = new ArrayList<>();
    double max = 1;
    private double lower;
    private double upper = 1;

    ChartAxis(boolean vertical) {
        this.vertical = vertical;
        getChildren().add(canvas);
    }

    /**
     * Identity unless a subclass overrides it; toU and fromU have to be inverses, since the bounds
     * are stored via fromU and read back via toU.
     */
    double toU(double v) {
        return v;
    }

    double fromU(double u) {
        return u;
    }

    abstract List<Double> ticks();

    abstract String label(double v);

    double length() {
        return vertical ? getHeight() : getWidth();
    }

    private double span() {
        return toU(upper) - toU(lower);
    }

    /** The display position of a value. */
    public double getDisplayPosition(double v) {
        return position(v);
    }

    /**
     * Example, horizontal, lower 0, upper 10, width 200: v = 2.5 gives 2.5 / 10 * 200 = 50; a
     * vertical axis flips it so larger values sit higher.
     */
    double position(double v) {
        double p = (toU(v) - toU(lower)) / span() * length();
        return vertical ? length() - p : p;
    }

    /**
     * Inverse of position: undoes the vertical flip, scales the pixel back into u from lower, then
     * converts with fromU.
     */
    double value(double pos) {
        double p = vertical ? length() - pos : pos;
        return fromU(toU(lower) + p / length() * span());
    }

    void setMax(double max) {
        this.max = max;
        zoomAll();
    }

    void setRange(double lo, double hi) {
        setU(toU(lo), toU(hi));
    }

    private void setU(double a, double b) {
        // Example with toU(max) = 10: asking -3..2 keeps span 5 and clamps a to 0, giving 0..5;
        // asking 8..12 keeps span 4 and gives a = min(8, 6) = 6, so 6..10.
        double span = Math.min(b - a, toU(max));
        // The negated test also rejects NaN, so an empty, inverted or undefined window leaves the
        // range unchanged.
        if (!(span > 0)) {
            return;
        }
        a = Math.max(0, Math.min(a, toU(max) - span));
        lower = fromU(a);
        upper = fromU(a + span);
        draw();
        listeners.forEach(Runnable::run);
    }

    void zoom(double factor) {
        // Zooms about the window's centre in u: factor 2 halves the span, 0.5 doubles it, and setU
        // then clamps it to the data range.
        double c = toU(lower) + span() / 2;
        setU(c - span() / 2 / factor, c + span() / 2 / factor);
    }

    void zoomAll() {
        setU(0, toU(max));
    }

    void pan(double pixels) {
        // Converts pixels to u at the current scale, e.g. 20 px on a 200 px axis showing 10 u is 1
        // u; vertical axes negate it because their pixels run opposite to the values.
        double du = (vertical ? -pixels : pixels) / length() * span();
        setU(toU(lower) - du, toU(upper) - du);
    }

    /** The lowest visible value. */
    public double getLowerBound() {
        return lower;
    }

    /** The highest visible value. */
    public double getUpperBound() {
        return upper;
    }

    /** The visible part of the data range, 0 to 1. */
    public double getVisibleFraction() {
        return span() / toU(max);
    }

    /** Where the visible range lies: 0 at the start, 1 at the end. */
    public double getScrollFraction() {
        // When the whole range is visible there is nothing to scroll, so the result is 0 and the
        // division by zero is avoided.
        return toU(max) > span() ? toU(lower) / (toU(max) - span()) : 0;
    }

    /** Moves the visible range, keeping its size, to a scroll fraction. */
    public void setScrollFraction(double fraction) {
        // Inverse of getScrollFraction: 0 puts lower at 0, 1 puts upper at max.
        double a = fraction * (toU(max) - span());
        setU(a, a + span());
    }

    /** Runs listener whenever the visible range changes. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    protected void layoutChildren() {
        // The canvas follows the region's size, and drawing comes after resizing because length()
        // is read from the region.
        canvas.setWidth(getWidth());
        canvas.setHeight(getHeight());
        draw();
    }

    void draw() {
        GraphicsContext g = canvas.getGraphicsContext2D();
        double w = canvas.getWidth();
        double h = canvas.getHeight();
        g.clearRect(0, 0, w, h);
        // Before the first layout the length is 0 and positions would divide by it, so only the
        // clear is done.
        if (length() <= 0) {
            return;
        }
        g.setStroke(Color.GRAY);
        g.setTextAlign(vertical ? TextAlignment.RIGHT : TextAlignment.CENTER);
        g.setTextBaseline(vertical ? VPos.CENTER : VPos.TOP);
        if (vertical) {
            g.strokeLine(w - .5, 0, w - .5, h);
        } else {
            g.strokeLine(0, .5, w, .5);
        }
        for (double v : ticks()) {
            // Rounding to a whole pixel and adding 0.5 puts each 1-pixel tick on a pixel centre so
            // it draws sharp.
            double p = Math.round(position(v)) + .5;
            if (p < 0 || p > length()) {
                continue;
            }
            // labels at the ends are kept inside the axis
            if (vertical) {
                g.strokeLine(w - 5, p, w, p);
                // Within 8 pixels of the top or bottom the baseline changes so the label stays
                // inside the canvas.
                g.setTextBaseline(p < 8 ? VPos.TOP : p > h - 8 ? VPos.BOTTOM : VPos.CENTER);
                g.fillText(label(v), w - 7, p);
            } else {
                g.strokeLine(p, 0, p, 5);
                // Measures the label with a Text node to know how far it reaches on each side of
                // the tick.
                double half = new Text(label(v)).getLayoutBounds().getWidth() / 2;
                g.setTextAlign(p < half ? TextAlignment.LEFT
                        : p > w - half ? TextAlignment.RIGHT : TextAlignment.CENTER);
                g.fillText(label(v), p, 7);
            }
        }
    }
}
