/*
 * Edits each public preference of the PreferenceManager in one labelled grid row: a check box for
 * a boolean one, a text field for the rest. Every showing reloads the editors from the
 * preferences' current values. Pressing OK first checks each text with the preference's own
 * fromText. If any text fails, the failing fields are marked and the dialog stays open. Otherwise
 * every editor is copied into its preference and all preferences are stored.
 */
package edu.nornedor.ornith.raven.prefs;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/** Dialog editing the public preferences; OK stores them, unless an entry is not valid. */
public final class PreferenceDialog extends Dialog<ButtonType> {
    private static final PseudoClass INVALID = PseudoClass.getPseudoClass("invalid");
    private static PreferenceDialog instance;
    private final Map<BooleanPreference, CheckBox> checkBoxes = new LinkedHashMap<>();
    private final Map<Preference<?>, TextField> textFields = new LinkedHashMap<>();

    private PreferenceDialog() {
        ResourceBundle rb = Application.getLanguageManager().getResourceBundle("raven-core");
        PreferenceManager manager = Application.getPreferenceManager();
        setTitle(rb.getString("preferences"));
        GridPane grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(8);
        for (Preference<?> p : manager.publicPreferences) {
            // The maps are LinkedHashMaps, so later passes over them follow the grid's row order.
            Control editor = p instanceof BooleanPreference b ? checkBoxes.computeIfAbsent(b, k -> new CheckBox())
                    : textFields.computeIfAbsent(p, k -> new TextField());
            // The label key is "preference." plus the preference key, e.g. preference.overlap.
            // getRowCount gives the next free row.
            grid.addRow(grid.getRowCount(), new Label(rb.getString("preference." + p.getKey())), editor);
        }
        getDialogPane().setContent(grid);
        getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        StyleUtils.styleDialog(this);
        setOnShowing(e -> {
            checkBoxes.forEach((p, box) -> box.setSelected(p.getValue()));
            textFields.forEach((p, field) -> {
                field.setText(String.valueOf(p.getValue()));
                field.pseudoClassStateChanged(INVALID, false);
            });
        });
        // An event filter runs before the button closes the dialog, so consuming the event keeps
        // the dialog open with the bad fields marked.
        getDialogPane().lookupButton(ButtonType.OK).addEventFilter(ActionEvent.ACTION, e -> {
            // Each field is marked or unmarked anew, e.g. recent.items.size with text 31 fails its
            // 1..30 bound and is marked.
            textFields.forEach((p, field) ->
                    field.pseudoClassStateChanged(INVALID, p.fromText(field.getText()) == null));
            if (textFields.values().stream().anyMatch(field -> field.getPseudoClassStates().contains(INVALID))) {
                e.consume();
                return;
            }
            checkBoxes.forEach((p, box) -> p.setValue(box.isSelected()));
            // Every text passed fromText above, so setText takes each parsed value.
            textFields.forEach((p, field) -> p.setText(field.getText()));
            // Writes every preference the manager holds, private ones too, with their current
            // values.
            manager.storePreferences();
        });
    }

    /** The one dialog. */
    public static PreferenceDialog getInstance() {
        if (instance == null) {
            instance = new PreferenceDialog();
        }
        return instance;
    }
}
