/*
 * Gives a panel with a combo box of saved preset names of one type and a button that saves the
 * provider's current values under a name the user types. Presets are JSON files, one per name, in
 * the type's folder from the PresetManager. The combo box lists their base names and is refreshed
 * after each save. getPresetForName reads a file back through Gson as the type's preset class.
 */
package edu.nornedor.ornith.raven.preset;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.GridPane;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A panel choosing a saved preset of a type, with a button saving the current values as a new one. */
public class PresetClient<T extends Preset> {
    private static final Logger LOG = LoggerFactory.getLogger(PresetClient.class);
    private final PresetType type;
    private final PresetValueProvider<T> provider;
    private final ComboBox<String> presetBox = new ComboBox<>();
    private final GridPane presetPanel = new GridPane();
    private final ResourceBundle rb = Application.getLanguageManager().getResourceBundle("raven-core");

    /** Makes the panel for presets of type; the provider gives the values to save. */
    public PresetClient(PresetType type, PresetValueProvider<T> provider) {
        this.type = type;
        this.provider = provider;
        Button save = new Button(rb.getString("preset.save"));
        save.setOnAction(e -> askNameAndSave());
        presetPanel.setHgap(8);
        presetPanel.addRow(0, new Label(rb.getString("preset")), presetBox, save);
        updatePresetBox();
    }

    private void askNameAndSave() {
        TextInputDialog dialog = StyleUtils.styleDialog(new TextInputDialog());
        dialog.setTitle(rb.getString("preset.save"));
        dialog.setHeaderText(rb.getString("preset.name"));
        // A cancelled dialog or a name that is blank after trimming saves nothing. Otherwise the
        // trimmed name becomes the file name, e.g. " Dawn " becomes Dawn.json.
        dialog.showAndWait().map(String::trim).filter(name -> !name.isEmpty()).ifPresent(name -> {
            try {
                save(name);
            } catch (IOException e) {
                LOG.error("Cannot save preset {}", name, e);
                RavenAlert.error(rb.getString("preset.save.failed"), e.getLocalizedMessage()).showAndWait();
            }
        });
    }

    void save(String name) throws IOException {
        // Files.writeString truncates an existing file, so saving under a listed name replaces
        // that preset.
        Files.writeString(file(name), RavenGson.getGson().toJson(provider.getValuesAsPreset()));
        updatePresetBox();
    }

    private void updatePresetBox() {
        // Only .json entries count, shown without the extension and sorted by name. A listing
        // failure, such as a missing folder, is only logged and leaves the box as it was.
        try (Stream<Path> files = Files.list(Application.getPresetManager().getPresetFolder(type))) {
            presetBox.getItems().setAll(files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .map(FilenameUtils::getBaseName).sorted().toList());
        } catch (IOException e) {
            LOG.error("Cannot list the presets of {}", type.getName(), e);
        }
    }

    private Path file(String name) {
        // The name goes straight into the path: Dawn gives Dawn.json inside the type's folder
        // under Presets.
        return Application.getPresetManager().getPresetFolder(type).resolve(name + ".json");
    }

    /** The panel: preset box and save button. */
    public GridPane getPresetPanel() {
        return presetPanel;
    }

    /** The box of saved preset names. */
    public ComboBox<String> getPresetBox() {
        return presetBox;
    }

    /** The saved preset of that name, or null. */
    @SuppressWarnings("unchecked")
    public T getPresetForName(String name) {
        try {
            // A null name or a missing file gives null without reading. The cast is unchecked, so
            // T has to match the type's preset class.
            return name == null || !Files.exists(file(name)) ? null
                    : (T) RavenGson.getGson().fromJson(Files.readString(file(name)), type.getPresetClass());
        } catch (IOException e) {
            LOG.error("Cannot read preset {}", name, e);
            return null;
        }
    }
}
