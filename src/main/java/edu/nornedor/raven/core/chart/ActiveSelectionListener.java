package edu.nornedor.raven.core.chart;

/** Is told when the active selection changes. */
public interface ActiveSelectionListener {
    /** Gets the new active selection, or null when cleared. */
    void activeSelectionChanged(EventDefinition selection);
}
