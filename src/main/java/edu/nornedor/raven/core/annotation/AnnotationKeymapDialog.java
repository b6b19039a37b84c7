/*
 * Lets the user edit a map from key names to annotation texts, stored as a JSON object string in a
 * private string preference. One lazily made dialog loads the stored map into a two-column table
 * each time it opens. The key field records the pressed key's KeyCode name instead of typed text,
 * and Add replaces any row with the same key. Only OK turns the rows, in table order, back into a
 * map, writes it as JSON and stores the preference; Cancel leaves the stored keymap unchanged.
 */
package edu.nornedor.raven.core.annotation;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import com.google.gson.reflect.TypeToken;

/** Edits the annotation keymap: the annotation a key writes on the selected table row in annotation mode. */
public class AnnotationKeymapDialog extends Dialog<ButtonType> {
    /**
     * The default "{}" parses to an empty map, so getKeymap has a map to return before anything
     * was saved.
     */
    private static final StringPreference KEYMAP = Application.getPreferenceManager()
            .createPrivateStringPreference("annotation.keymap", "{}");
    /**
     * Asking Gson for a LinkedHashMap keeps the order of the JSON keys, which becomes the order of
     * the table rows.
     */
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, String>>() { }.getType();
    private static AnnotationKeymapDialog instance;
    private final TableView<Map.Entry<String, String>> table = new TableView<>();

    private AnnotationKeymapDialog() {
        ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("raven-core");
        setTitle(bundle.getString("keymap.title"));
        StyleUtils.styleDialog(this);
        addColumn(bundle.getString("keymap.key"), Map.Entry::getKey);
        addColumn(bundle.getString("table.annotation"), Map.Entry::getValue);
        TextField keyField = new TextField();
        keyField.setEditable(false);
        keyField.setPromptText(bundle.getString("keymap.key.prompt"));
        // A key press replaces the text with the KeyCode name (pressing A gives "A") and is
        // consumed, so the field only ever holds a key name.
        keyField.setOnKeyPressed(e -> {
            keyField.setText(e.getCode().getName());
            e.consume();
        });
        TextField annotationField = new TextField();
        annotationField.setPromptText(bundle.getString("table.annotation"));
        Button add = new Button(bundle.getString("keymap.add"));
        add.disableProperty().bind(keyField.textProperty().isEmpty().or(annotationField.textProperty().isEmpty()));
        add.setOnAction(e -> {
            // Dropping the row with the same key first keeps keys unique: adding A again with
            // another annotation replaces the old row, which moves to the end.
            table.getItems().removeIf(en -> en.getKey().equals(keyField.getText()));
            table.getItems().add(Map.entry(keyField.getText(), annotationField.getText()));
        });
        Button remove = new Button(bundle.getString("keymap.remove"));
        remove.disableProperty().bind(table.getSelectionModel().selectedItemProperty().isNull());
        remove.setOnAction(e -> table.getItems().remove(table.getSelectionModel().getSelectedItem()));
        getDialogPane().setContent(new VBox(5, table, new HBox(5, keyField, annotationField, add, remove)));
        ButtonType ok = new ButtonType(bundle.getString("ok"), ButtonBar.ButtonData.OK_DONE);
        getDialogPane().getButtonTypes().addAll(ok,
                new ButtonType(bundle.getString("cancel"), ButtonBar.ButtonData.CANCEL_CLOSE));
        // Reloading from the preference on every showing throws away rows edited in an earlier
        // opening that ended with Cancel.
        setOnShowing(e -> table.getItems().setAll(getKeymap().entrySet()));
        setResultConverter(button -> {
            if (button == ok) {
                Map<String, String> keymap = new LinkedHashMap<>();
                // Add already keeps keys unique, so no row overwrites another while the map is
                // filled.
                table.getItems().forEach(en -> keymap.put(en.getKey(), en.getValue()));
                KEYMAP.setValue(RavenGson.getGson().toJson(keymap));
                Application.getPreferenceManager().storePreference(KEYMAP);
            }
            return button;
        });
    }

    /** The one keymap dialog. */
    public static AnnotationKeymapDialog getInstance() {
        if (instance == null) {
            instance = new AnnotationKeymapDialog();
        }
        return instance;
    }

    /** The stored keymap: KeyCode name to annotation. */
    public static Map<String, String> getKeymap() {
        // Parses the preference on each call, so a keymap saved with OK is seen by the next call.
        return RavenGson.getGson().fromJson(KEYMAP.getValue(), MAP_TYPE);
    }

    private void addColumn(String title, Function<Map.Entry<String, String>, String> value) {
        TableColumn<Map.Entry<String, String>, String> column = new TableColumn<>(title);
        // Wraps the entry's key or value in a read-only property, so cells show the text but
        // cannot edit it.
        column.setCellValueFactory(c -> new ReadOnlyStringWrapper(value.apply(c.getValue())));
        table.getColumns().add(column);
    }
}
