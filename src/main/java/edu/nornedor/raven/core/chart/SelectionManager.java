package edu.nornedor.raven.core.chart;

import java.util.ArrayList;
import java.util.List;

/** Keeps the active selection of a chart and tells listeners of it and of new lists of selections. */
public class SelectionManager {
    private final GramChart chart;
    private final List<ActiveSelectionListener> activeListeners = new ArrayList<>();
    private final List<CurrentSelectionListListener> listListeners = new ArrayList<>();
    private EventDefinition activeSelection;

    SelectionManager(GramChart chart) {
        this.chart = chart;
    }

    /** @return the chart whose selections these are */
    public GramChart getChart() {
        return chart;
    }

    /** @return the active selection, or null */
    public EventDefinition getActiveSelection() {
        return activeSelection;
    }

    /** Makes selection (null for none) the active one and tells the listeners. */
    public void setActiveSelection(EventDefinition selection) {
        activeSelection = selection;
        activeListeners.forEach(l -> l.activeSelectionChanged(selection));
    }

    /** Clears the active selection. */
    public void clearSelection() {
        setActiveSelection(null);
    }

    /** @param listener to be told of active selection changes */
    public void addActiveSelectionListener(ActiveSelectionListener listener) {
        activeListeners.add(listener);
    }

    /** @param listener to be told of new selection lists */
    public void addCurrentSelectionListListener(CurrentSelectionListListener listener) {
        listListeners.add(listener);
    }

    /** Tells the listeners of a new list of selections. */
    public void setCurrentSelectionList(List<EventDefinition> selections) {
        listListeners.forEach(l -> l.currentSelectionListChanged(selections));
    }
}
