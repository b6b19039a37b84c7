/*
 * FXML controller for a form that edits one shared LtsaParams object through two resolution
 * fields, a hybrid milli-decade or linear radio pair, a channel choice box, a named-preset panel
 * and an output file chooser. Each committed edit writes the params back into the object, stores
 * them as a JSON preset in a private preference, and then calls every registered change listener.
 * initialize() wires the widgets, sets a timestamped output file and reapplies the last stored
 * preset. The owner should call setSignalSource before presets are applied so the channel map can
 * be resized to the signal's channel count.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.preset.PresetClient;
import edu.nornedor.ornith.raven.preset.PresetValueProvider;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.resource.ResourceManager;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.ui.TextFieldUtils;
import edu.nornedor.raven.core.utils.RavenFileUtils;
import edu.nornedor.raven.core.view.LtsaParams;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for processing and displaying FXML for editing LTSA parameters.
 **/
public class LtsaParamsController implements Initializable, PresetValueProvider<LtsaParamsPreset> {
    @FXML
    private Label lblFile;
    @FXML
    private TextField tfTimeResolution;
    @FXML
    private TextField tfFreqResolution;
    @FXML
    private RadioButton btnHybMilliDecade;
    @FXML
    private RadioButton btnLinear;
    @FXML
    private ChoiceBox<String> cbChannel;
    @FXML
    private Button btnFile;

    private PresetClient<LtsaParamsPreset> inputParamsClient;

    @FXML
    private BorderPane borderPane;

    /**
     * The single params object that every widget writes into; applyInputParamsPreset replaces the
     * reference, so a caller holding an object taken from getLtsaParams earlier no longer sees
     * later edits.
     */
    private LtsaParams ltsaParams = new LtsaParams();
    private SignalSource signalSource;

    /**
     * Listeners run in registration order after each committed change, after the preference has
     * been stored; there is no way to remove one.
     */
    private final ArrayList<LtsaParamsChangeListener> paramsChangeListeners = new ArrayList<>();

    private static final Logger LOG = LoggerFactory.getLogger(LtsaParamsController.class);
    private final FileChooser fileChooser = new FileChooser();

    /**
     * JSON of the last committed preset. The default is the serialized default params, so on a
     * first run the restore step in initialize still finds non-empty text and parses defaults.
     */
    private final StringPreference lastValues = Application.getPreferenceManager().createPrivateStringPreference("last.ltsa.params",
                    RavenGson.getGson().toJson(new LtsaParamsPreset(new LtsaParams())));

    private static final String LAST_DIR = "last.ltsa.out.dir";
    /**
     * Static, so all controller instances share one last-output-directory preference; it defaults
     * to the absolute path of the LTSA resource folder.
     */
    private static final StringPreference lastDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_DIR,
                    Application.getResourceManager().getResourceFolder(ResourceManager.ResourceFolder.Ltsa).toAbsolutePath().toString());

    @FXML
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Restrict input resolution fields to unsigned integers
        TextFieldUtils.addPositiveIntegerFilter(tfTimeResolution);
        TextFieldUtils.addPositiveIntegerFilter(tfFreqResolution);

        timeResolutionHandlers();
        freqResolutionHandlers();

        // Built before the restore step so the preset panel and its selection listener exist by
        // the time stored values are applied.
        createInputParamsPresetClient();
        GridPane presetPanel = inputParamsClient.getPresetPanel();
        borderPane.setTop(presetPanel);
        BorderPane.setMargin(presetPanel, Insets.EMPTY);
        borderPane.setPadding(Insets.EMPTY);

        // Keep the hybrid milli-decade flag in sync with the selected resolution type
        btnHybMilliDecade.selectedProperty().addListener((o, v0, v1) -> {
            ltsaParams.setHybridMilliDecades(v1);
        });
        btnLinear.selectedProperty().addListener((o, v0, v1) -> {
            ltsaParams.setHybridMilliDecades(!v1);
        });

        // Seeds the widgets from the default params before any listener that commits or persists
        // values is attached.
        tfTimeResolution.textProperty().setValue(String.valueOf(ltsaParams.getTimeResolution()));
        tfFreqResolution.textProperty().setValue(String.valueOf(ltsaParams.getFrequencyResolution()));
        btnHybMilliDecade.selectedProperty().set(ltsaParams.isHybridMilliDecades());

        // Registered after the seeding above so that the initial selection neither disables the
        // frequency field nor stores a preference. On select, the frequency is forced to 1 and
        // committed, so listeners are notified twice: once inside processFreqResolutionChange and
        // once below.
        btnHybMilliDecade.selectedProperty().addListener((observableValue, oldValue, newValue) -> {
            if (newValue) {
                tfFreqResolution.setText("1");
                tfFreqResolution.setDisable(true);
                processFreqResolutionChange();
            } else {
                tfFreqResolution.setDisable(false);
                processFreqResolutionChange();
            }

            notifyParamsListeners();
        });

        btnLinear.selectedProperty().set(!ltsaParams.isHybridMilliDecades());
        // After these two calls the linear button is selected whatever the default flag is; a
        // successfully restored preset below sets both buttons again through updateInputWidgets.
        btnLinear.selectedProperty().set(true);

        // A cleared selection arrives as -1 and is ignored by updateChannelSelection.
        cbChannel.getSelectionModel().selectedIndexProperty().addListener((options, oldValue, newValue) -> {
            updateChannelSelection(newValue.intValue());
        });

        // Must run before the restore step, because applyInputParamsPreset reads the output path
        // back from lblFile's text.
        setOutputFilename();

        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Raven LTSA", "*.ravenltsa"));

        // Restore the last used parameters
        try {
            // Any failure while parsing or applying the stored JSON is logged, and the seeded
            // defaults stay in place.
            if (!lastValues.getValue().isEmpty()) {
                LtsaParamsPreset preset = RavenGson.getGson().fromJson(lastValues.getValue(), LtsaParamsPreset.class);
                if (preset.getLtsaParams() != null) {
                    applyInputParamsPreset(preset);
                }
            }
        }
        catch (Exception e) {
            LOG.error("Error restoring LTSA params preset", e);
        }
    }

    /**
     * Persists first and notifies second, so a listener that reads the preference sees the values
     * that were just committed.
     */
    private void notifyParamsListeners() {
        // save the last values for the preset
        LtsaParamsPreset valuesAsPreset = getValuesAsPreset();
        lastValues.setValue(RavenGson.getGson().toJson(valuesAsPreset));
        Application.getPreferenceManager().storePreference(lastValues);
        // notify listeners
        for (LtsaParamsChangeListener listener : paramsChangeListeners) {
            listener.ltsaParamsChanged();
        }
    }

    /**
     * The default output goes into the LTSA resource folder under a timestamped name; the chooser
     * offers the same name if the user opens it.
     */
    private void setOutputFilename() {
        String fileName = fileNameNow();
        Path outputPath = Application.getResourceManager().getResourceFolder(ResourceManager.ResourceFolder.Ltsa).resolve(fileName).toAbsolutePath();
        lblFile.setText(outputPath.toString());
        ltsaParams.setOutputFile(outputPath);
        fileChooser.setInitialFileName(fileName);
    }

    @FXML
    private void onFile() {
        // Starts the dialog in the last directory used. The call below needs borderPane to sit
        // inside a parent that is attached to a scene window.
        RavenFileUtils.setLastDirFromPref(lastDir, fileChooser);
        File file = fileChooser.showSaveDialog(getBorderPane().getParent().getScene().getWindow());

        // A cancelled dialog returns null and leaves the current output file unchanged.
        if (file != null) {
            lastDir.setValue(file.getParent());
            Application.getPreferenceManager().storePreference(lastDir);
            fileChooser.setInitialFileName(file.getName());
            ltsaParams.setOutputFile(file.toPath());
            lblFile.setText(file.getAbsolutePath());
        }
    }

    /**
     * Builds a name from year, month, day, an underscore, then hour, minute, second in 24-hour
     * time: 15 characters plus the extension, unique to the second.
     */
    private String fileNameNow() {
        // Get the current date and time
        LocalDateTime now = LocalDateTime.now();
        // Define a formatter for the date and time
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        // Format the current date and time
        String formattedDate = now.format(formatter);

        return formattedDate + ".ravenltsa";
    }

    /**
     * Rebuilds the map with exactly one channel set: with a map of length 4 and index 2, the
     * result is [0,0,1,0]. Any previous flags are dropped.
     */
    private void updateChannelSelection(int index) {
        // Ignore a cleared selection or an index outside the channel map
        if (index >= 0 && index < ltsaParams.getChannelMap().length) {
            int[] channelMapNew = new int[ltsaParams.getChannelMap().length];
            channelMapNew[index] = 1;
            ltsaParams.setChannelMap(channelMapNew);
            LOG.debug("ltsaParams's channelMap updated to: {}", Arrays.toString(ltsaParams.getChannelMap()));
        } else {
            LOG.debug("channel choice box selected index: {}", index);
        }
    }

    /**
     * Labels are 1-based: a map of length 3 gives "1", "2", "3".
     */
    private String[] getChannelChoicesText() {
        int[] channelMap = ltsaParams.getChannelMap();
        String[] channelChoices = new String[channelMap.length];
        for (int index = 0; index < channelMap.length; index++) {
            channelChoices[index] = String.valueOf(index + 1);
        }
        return channelChoices;
    }

    /**
     * Returns the first index holding 1, for example 2 for [0,0,1,0]; an all-zero map falls back
     * to index 0.
     */
    private int getFirstSelectedChannelIndex() {
        int[] channelMap = ltsaParams.getChannelMap();
        int index = 0;
        for (int i = 0; i < channelMap.length; i++) {
            if (channelMap[i] == 1) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Both Enter and loss of focus commit the text, so pressing Enter and then leaving the field
     * commits and notifies twice.
     */
    private void timeResolutionHandlers() {
        tfTimeResolution.setOnAction((event) -> {
            processTimeResolutionChange();
        });

        tfTimeResolution.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            if (newValue == false) {
                LOG.debug("Time Resolution Text edit lost focus/finished: {}", tfTimeResolution.getText());
                processTimeResolutionChange();
            }
        });
    }

    /**
     * Empty text puts the stored value back instead of committing; otherwise "250" is parsed to
     * 250, stored, and then persisted and announced.
     */
    private void processTimeResolutionChange() {
        LOG.debug("process time resolution change");
        String sRes = tfTimeResolution.getText();
        if (sRes == null || sRes.isEmpty()) {
            // Restore the current value when the field is empty
            tfTimeResolution.textProperty().setValue(String.valueOf(ltsaParams.getTimeResolution()));
        } else {
            ltsaParams.setTimeResolution(Integer.parseInt(sRes));
            notifyParamsListeners();
        }
    }

    private void freqResolutionHandlers() {
        tfFreqResolution.setOnAction((event) -> {
            processFreqResolutionChange();
        });

        tfFreqResolution.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            if (newValue == false) {
                LOG.debug("Frequency Text edit lost focus/finished: {}", tfFreqResolution.getText());
                processFreqResolutionChange();
            }
        });
    }

    /**
     * Mirrors processTimeResolutionChange; it is also called when the hybrid button toggles, to
     * commit the forced value of 1.
     */
    private void processFreqResolutionChange() {
        LOG.debug("process freq resolution change");
        String sRes = tfFreqResolution.getText();
        if (sRes == null || sRes.isEmpty()) {
            // Restore the current value when the field is empty
            tfFreqResolution.textProperty().setValue(String.valueOf(ltsaParams.getFrequencyResolution()));
        } else {
            ltsaParams.setFrequencyResolution(Integer.parseInt(sRes));
            notifyParamsListeners();
        }
    }

    private void createInputParamsPresetClient() {
        inputParamsClient = new PresetClient<>(
                new LtsaParamsPresetType(),
                this);

        // Apply the selected preset whenever it changes
        inputParamsClient.getPresetBox().getSelectionModel().selectedItemProperty().addListener((observable, oldName, newName) -> {
            LOG.debug("Preset client selection changed: {}", newName);
            // Null is returned for a name with no stored preset, including a cleared selection,
            // and that case is skipped.
            LtsaParamsPreset preset = inputParamsClient.getPresetForName(newName);
            if (preset != null) {
                applyInputParamsPreset(preset);
            }
        });
    }

    /**
     * Listeners are notified before the output file and channel map are adjusted, so the
     * preference stored here still carries the preset's own output file and channel map.
     */
    private void applyInputParamsPreset(LtsaParamsPreset preset) {
        ltsaParams = preset.getLtsaParams();
        // notify clients that params changed
        notifyParamsListeners();
        // Keeps the output file shown in this form rather than the one saved inside the preset.
        ltsaParams.setOutputFile(Path.of(lblFile.getText()));
        validateAndUpdateLtsaParamChannelMap();
        updateInputWidgets();
    }

    /**
     * Validate the channel map to see if it needs to update the number of channels and re-update the channel map
     */
    private void validateAndUpdateLtsaParamChannelMap() {
        int[] channelMap = ltsaParams.getChannelMap();
        // Without a signal source the preset's channel map is kept as it is.
        if (signalSource != null) {
            int numberOfChannels = signalSource.getSignalFormat().getNumChannels();
            // A stereo signal with a preset map of [1] becomes [1,0]; if the lengths already
            // match, the preset's selection is kept.
            if (numberOfChannels != channelMap.length) {
                int[] channelMapNew = new int[numberOfChannels];
                channelMapNew[0] = 1;
                ltsaParams.setChannelMap(channelMapNew);
            }
        }
    }

    /**
     * Setting field text does not commit it, because commits happen only on Enter or loss of
     * focus; setting the radio buttons can still fire the hybrid listener, which commits and
     * notifies.
     */
    public void updateInputWidgets() {
        tfTimeResolution.textProperty().setValue(String.valueOf(ltsaParams.getTimeResolution()));
        tfFreqResolution.textProperty().setValue(String.valueOf(ltsaParams.getFrequencyResolution()));
        btnHybMilliDecade.selectedProperty().set(ltsaParams.isHybridMilliDecades());
        btnLinear.selectedProperty().set(!ltsaParams.isHybridMilliDecades());

        updateChannelChoiceBox();
    }

    public void updateChannelChoiceBox() {
        int[] channelMap = ltsaParams.getChannelMap();
        // A null or empty map leaves the choice box untouched.
        if (channelMap != null && channelMap.length > 0) {
            cbChannel.getItems().setAll(getChannelChoicesText());
            // The selection fires the index listener, which rebuilds the map as a one-hot map on
            // that channel.
            cbChannel.getSelectionModel().select(getFirstSelectedChannelIndex());
        }
    }

    @Override
    public LtsaParamsPreset getValuesAsPreset() {
        // The preset wraps the live params object without copying it, so later edits also change
        // this preset.
        return new LtsaParamsPreset(ltsaParams);
    }

    public interface LtsaParamsChangeListener {
        void ltsaParamsChanged();
    }

    public void addLtsaParamsChangeListener(LtsaParamsChangeListener listener) {
        paramsChangeListeners.add(listener);
    }

    public static FXMLLoader getFxmlLoader() {
        URL fxmlUrl = LtsaParamsController.class.getResource("LtsaParams.fxml");
        // The caller must call load() on the returned loader before getController() returns this
        // controller.
        ResourceBundle resource = ResourceBundle.getBundle("LTSA", Locale.getDefault());
        return new FXMLLoader(fxmlUrl, resource);
    }

    public BorderPane getBorderPane() {
        return borderPane;
    }

    public LtsaParams getLtsaParams() {
        return ltsaParams;
    }

    public SignalSource getSignalSource() {
        return signalSource;
    }

    public void setSignalSource(SignalSource signalSource) {
        this.signalSource = signalSource;
    }

}
