/*
 * Shows selections as rows whose columns are computed from each row's EventDefinition by the
 * function given to addColumn, with headers from the resource bundle. Any change to the item list
 * marks the table modified; path and modified are left for code in the same package to read and
 * set.
 */
package edu.nornedor.raven.core.table;

import edu.nornedor.raven.core.chart.EventDefinition;

import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/** One selection table: a row per selection, with the file it was saved to and whether it changed since. */
public class EventTable extends TableView<EventDefinition> {
    Path path;
    boolean modified;

    EventTable(ResourceBundle bundle) {
        // The column's value is the event itself, but its cells show the row index plus one, so
        // the number follows row position; sorting this column is turned off.
        TableColumn<EventDefinition, Object> number = addColumn(bundle, "table.selection", e -> e);
        number.setSortable(false);
        number.setCellFactory(c -> new TableCell<>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? null : String.valueOf(getIndex() + 1));
            }
        });
        // Times are divided by 1e9 for display, so 2_500_000_000 shows as 2.5.
        addColumn(bundle, "table.begin.time", e -> e.getMinTime() / 1e9);
        addColumn(bundle, "table.end.time", e -> e.getMaxTime() / 1e9);
        addColumn(bundle, "table.low.freq", EventDefinition::getMinFreq);
        addColumn(bundle, "table.high.freq", EventDefinition::getMaxFreq);
        // Channel 0 shows as 1.
        addColumn(bundle, "table.channel", e -> e.getChannel() + 1);
        addColumn(bundle, "table.annotation", EventDefinition::getAnnotation);
        // Additions, removals, replacements and reorders all set modified; nothing here clears it.
        getItems().addListener((ListChangeListener<EventDefinition>) c -> modified = true);
    }

    /** The selections of the table, in row order. */
    public ObservableList<EventDefinition> getSelectionList() {
        return getItems();
    }

    private TableColumn<EventDefinition, Object> addColumn(ResourceBundle bundle, String key,
                                                            Function<EventDefinition, Object> value) {
        TableColumn<EventDefinition, Object> column = new TableColumn<>(bundle.getString(key));
        column.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(value.apply(c.getValue())));
        getColumns().add(column);
        return column;
    }
}
