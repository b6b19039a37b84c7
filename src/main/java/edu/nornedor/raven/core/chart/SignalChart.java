package edu.nornedor.raven.core.chart;

import javafx.scene.layout.BorderPane;

/** The view of one signal channel: a pane holding a {@link GramChart}. */
public class SignalChart extends BorderPane {
    private final GramChart chart = new GramChart();

    /** Makes the pane and its chart. */
    public SignalChart() {
        setCenter(chart);
    }

    /** The chart. */
    public GramChart getChart() {
        return chart;
    }
}
