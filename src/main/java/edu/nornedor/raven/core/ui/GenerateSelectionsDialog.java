/*
 * Asks for a selection length and a step in whole seconds and, on OK, tiles the chart's time
 * extent with selections starting every step, each clipped to the extent's end. The OK button
 * stays disabled until both fields parse to a nonzero value, which keeps the generating loop from
 * running with a zero step.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.chart.SelectionManager;
import edu.nornedor.raven.core.table.EventTabPaneController;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Makes selections of a length every step (whole seconds) over the chart's time extent and hands them, as one list,
 * to the selection manager, whose list listener (the table controller) adds them as rows.
 */
public class GenerateSelectionsDialog extends Dialog<ButtonType> {
    /** Makes the dialog; the IOException is only the callers' contract. */
    public GenerateSelectionsDialog(ResourceBundle bundle, SelectionManager selectionManager,
                                    EventTabPaneController tableController) throws IOException {
        setTitle(bundle.getString("generate.title"));
        StyleUtils.styleDialog(this);
        TextField length = new TextField();
        TextField step = new TextField();
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.addRow(0, new Label(bundle.getString("generate.length")), length);
        grid.addRow(1, new Label(bundle.getString("generate.step")), step);
        getDialogPane().setContent(grid);
        ButtonType ok = new ButtonType(bundle.getString("ok"), ButtonBar.ButtonData.OK_DONE);
        getDialogPane().getButtonTypes().addAll(ok,
                new ButtonType(bundle.getString("cancel"), ButtonBar.ButtonData.CANCEL_CLOSE));
        getDialogPane().lookupButton(ok).disableProperty().bind(Bindings.createBooleanBinding(
                () -> nanos(length) == 0 || nanos(step) == 0, length.textProperty(), step.textProperty()));
        setResultConverter(button -> {
            if (button == ok) {
                GramChart chart = selectionManager.getChart();
                long span = nanos(length);
                long extent = chart.getTimeExtent();
                List<EventDefinition> selections = new ArrayList<>();
                // Example: extent 10 s, length 3, step 4 gives starts 0, 4 and 8 and selections
                // 0–3, 4–7 and 8–10, the last cut short by the min; an extent of zero or less
                // yields an empty list, which is still handed over.
                for (long t = 0; t < extent; t += nanos(step)) {
                    selections.add(new EventDefinition(chart.getReferenceTime(), t, Math.min(t + span, extent),
                            0, chart.getMaxFrequency(), 0, null));
                }
                selectionManager.setCurrentSelectionList(selections);
            }
            return button;
        });
    }

    private static long nanos(TextField seconds) {
        // At most nine digits keeps the product below 1e18, well inside a long, so the
        // multiplication cannot overflow.
        return seconds.getText().matches("\\d{1,9}") ? Long.parseLong(seconds.getText()) * 1_000_000_000L : 0;
    }
}
