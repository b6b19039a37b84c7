package edu.nornedor.raven.core.chart;

import java.util.ArrayList;
import java.util.List;

/** Keeps a chart's active selection; tells listeners of it and of new selection lists. */
public class SelectionManager {
    private final GramChart chart;
    private final List<ActiveSelectionListener> activeListeners = new ArrayList<>();
    private final List<CurrentSelectionListListener> listListeners = new ArrayList<>();
    private EventDefinition activeSelection;

    SelectionManager(GramChart chart) {
        this.chart = chart;
    }

    /** The chart whose selections these are. */
    public GramChart getChart() {
        return chart;
    }

    /** The active selection, or null. */
    public EventDefinition getActiveSelection() {
        return activeSelection;
    }

    /** Makes selection (null for none) active and tells the listeners. */
    public void setActiveSelection(EventDefinition selection) {
        activeSelection = selection;
        activeListeners.forEach(l -> l.activeSelectionChanged(selection));
    }

    /** Clears the active selection. */
    public void clearSelection() {
        setActiveSelection(null);
    }

    /** Adds a listener of active selection changes. */
    public void addActiveSelectionListener(ActiveSelectionListener listener) {
        activeListeners.add(listener);
    }

    /** Adds a listener of new selection lists. */
    public void addCurrentSelectionListListener(CurrentSelectionListListener listener) {
        listListeners.add(listener);
    }

    /** Tells the listeners of a new list of selections. */
    public void setCurrentSelectionList(List<EventDefinition> selections) {
        listListeners.forEach(l -> l.currentSelectionListChanged(selections));
    }
}
