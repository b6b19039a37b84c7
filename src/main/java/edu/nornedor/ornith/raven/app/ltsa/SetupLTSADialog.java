/*
 * Abstract Alert-based dialog that stacks three collapsible panes in a scroll pane: a signal pane
 * supplied by the subclass, the LTSA parameter form loaded from FXML, and an estimate of the LTSA
 * data size. It registers itself as the form's change listener, so every committed parameter
 * change recomputes the size label. Just before showing, it resets the channel map to the signal's
 * channel count with the first channel selected, replacing any map that was restored or taken from
 * a preset. The only button added is Cancel.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.utils.StyleUtils;
import edu.nornedor.raven.core.view.LtsaParams;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog interface for configuring LTSA parameters
 **/
public abstract class SetupLTSADialog extends Alert implements LtsaParamsController.LtsaParamsChangeListener {
    protected final SignalSource signal;
    protected final ResourceBundle resourceBundle;
    /**
     * This initial label is replaced inside createTitledPanes; the replacement is the one placed
     * in the dialog and updated later.
     */
    protected Label ltsaDataSizeText = new Label("");
    protected LtsaParamsController paramsController;

    private static final Logger LOG = LoggerFactory.getLogger(SetupLTSADialog.class);

    public SetupLTSADialog(SignalSource signal, String header) {
        super(Alert.AlertType.INFORMATION);
        Stage stage = (Stage) this.getDialogPane().getScene().getWindow();
        stage.getIcons().add(Application.getIcon());
        // Apply the Raven style sheet to the dialog
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        resourceBundle = Application.getLanguageManager().getResourceBundle("LTSA");
        // Must be set before initUI, because the subclass's createSignalTitlePane and the
        // data-size calculation both read signal.
        this.signal = signal;
        setGraphic(null);
        setHeaderText(null);
        setTitle(header);
        initUI();

        setOnShowing(e -> {
            // load the signal channel information into the LTSA channel map
            int[] channelMap = new int[signal.getSignalFormat().getNumChannels()];
            channelMap[0] = 1; // default to the first channel
            paramsController.getLtsaParams().setChannelMap(channelMap);
            paramsController.updateChannelChoiceBox();
        });

        setResizable(true);
    }

    private void initUI() {
        // Adds the same style sheet again; the constructor has already added it once.
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        getDialogPane().setContent(createTitledPanes());

        // Add the Cancel type button.
        ButtonType cancel = new ButtonType(resourceBundle.getString("cancel"), ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().add(cancel);

        // Only valid after setContent above, because createTitledPanes is what assigns
        // paramsController; this overwrites the not-calculated text with the first estimate.
        ltsaDataSizeText.setText(LtsaController.calculateLtsaDataSize(signal, paramsController.getLtsaParams()));
    }

    private ScrollPane createTitledPanes() {
        // Called during construction, so an overriding method runs before the subclass's own
        // constructor body and field initializers.
        TitledPane t1 = createSignalTitlePane();

        TitledPane t2;
        try {
            FXMLLoader fxmlLoader = LtsaParamsController.getFxmlLoader();
            fxmlLoader.load();
            this.paramsController = fxmlLoader.getController();
            BorderPane inputParamsBox = paramsController.getBorderPane();
            // The signal source is set before any preset is chosen, so applied presets get their
            // channel map resized to this signal.
            paramsController.setSignalSource(signal);
            paramsController.addLtsaParamsChangeListener(this);

            t2 = new TitledPane(resourceBundle.getString("configure.ltsa.input.parameters"), inputParamsBox);
            t2.setCollapsible(true);
        } catch (IOException e) {
            LOG.error("Could not load FXML", e);
            // A missing or broken FXML resource stops the dialog from being constructed at all.
            throw new RuntimeException(e);
        }

        // Memory Usage title pane
        Label size = new Label(resourceBundle.getString("total.ltsa.data.size") + ": ");
        ltsaDataSizeText  = new Label(resourceBundle.getString("ltsa.size.not.calculated"));

        HBox memoryUsageBox = new HBox(size, ltsaDataSizeText);
        memoryUsageBox.setSpacing(10);
        TitledPane t3 = new TitledPane(resourceBundle.getString("memory.usage"), memoryUsageBox);

        VBox vBox = new VBox(t1, t2, t3);
        return new ScrollPane(vBox);
    }

    protected abstract TitledPane createSignalTitlePane ();

    /**
      Called by LtsaParamsController when LTSA params have been changed.
     */
    @Override
    public void ltsaParamsChanged() {
        // Runs after the controller has already stored the new values in the preference.
        LOG.debug("LTSA params changed, update memory usage UI");
        updateLTSADataSize();
    }

    protected void updateLTSADataSize() {
        // Reads the controller's current params object, so the estimate follows a preset switch
        // even though the object reference has changed.
        ltsaDataSizeText.setText(LtsaController.calculateLtsaDataSize(signal, paramsController.getLtsaParams()));
    }

    public LtsaParams getLtsaParams() { return paramsController.getLtsaParams(); }
    public LtsaParamsController getParamsController() {
        return paramsController;
    }

}
