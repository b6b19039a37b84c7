package edu.nornedor.raven.core.chart;

import java.util.List;

/** Is told when a list of selections is made to be added. */
public interface CurrentSelectionListListener {
    /** Gets the new selections. */
    void currentSelectionListChanged(List<EventDefinition> selections);
}
