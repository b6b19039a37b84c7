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
 * Asks a selection length and a step (whole seconds) and fills the table with selections of that length
 * every step over the chart's time extent.
 */
public class GenerateSelectionsDialog extends Dialog<ButtonType> {
    private static final long NANOS = 1_000_000_000L;

    /**
     * Makes the dialog.
     *
     * @param bundle the raven-core bundle
     * @param selectionManager selection manager of the chart the selections cover
     * @param tableController controller of the tables the selections go to
     * @throws IOException never thrown here; kept for the callers' contract
     */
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
                () -> seconds(length) == 0 || seconds(step) == 0, length.textProperty(), step.textProperty()));
        setResultConverter(button -> {
            if (button == ok) {
                GramChart chart = selectionManager.getChart();
                long span = seconds(length) * NANOS;
                long extent = chart.getTimeExtent();
                List<EventDefinition> selections = new ArrayList<>();
                for (long t = 0; t < extent; t += seconds(step) * NANOS) {
                    selections.add(new EventDefinition(chart.getReferenceTime(), t, Math.min(t + span, extent),
                            0, chart.getMaxFrequency(), 0, null));
                }
                tableController.currentSelectionListChanged(selections);
            }
            return button;
        });
    }

    private static long seconds(TextField field) {
        return field.getText().matches("\\d{1,9}") ? Long.parseLong(field.getText()) : 0;
    }
}
