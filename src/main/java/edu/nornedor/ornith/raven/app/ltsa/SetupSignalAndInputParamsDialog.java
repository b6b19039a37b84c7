package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.ui.SignalSetupController;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;

import net.synedra.validatorfx.Severity;
import net.synedra.validatorfx.ValidationMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to choose specifics of the signal to display, and set params for the
 * LTSA analysis, e.g. transform size
 */
public class SetupSignalAndInputParamsDialog extends SetupLTSADialog
        implements SignalSetupController.SignalSetupChangeListener {

    private static final Logger LOG =
            LoggerFactory.getLogger(SetupSignalAndInputParamsDialog.class);

    private SignalSetupController signalController;

    // We need a reference to the OK button
    private Node btnOK;

    /**
     * Dialog for user options for signal display and LTSA parameters
     * 
     * @param source
     *            signal to be displayed
     * @param dialogTitle
     *            what the dialog box should be called
     */
    public SetupSignalAndInputParamsDialog(SignalSource source, String dialogTitle) {
        // createSignalTitlePane assigns signalController, which the showing handler below
        // dereferences, so that pane must have been created before the dialog is first shown.
        super(source, dialogTitle);
        // The OK button is looked up once here. The validation listener only reads it when the
        // validation result changes.
        btnOK = getDialogPane().lookupButton(ButtonType.OK);

        // This runs on every showing, not once at construction, so the channel map is reset each
        // time the dialog opens.
        setOnShowing(e -> {
            // Mark buttons appropriately for datetime picker on startup
            signalController.updateRealTime();

            // Reset channel number choice box based on newly added signal source
            int nchannels = source.getSignalFormat().getNumChannels();
            // The map has one entry per channel. Only the first channel is marked with 1, so 4
            // channels give {1, 0, 0, 0}.
            int[] map = new int[nchannels];
            map[0] = 1;
            // The new map must be stored before the choice box is refreshed, because the refresh
            // reads from these params.
            paramsController.getLtsaParams().setChannelMap(map);
            paramsController.updateChannelChoiceBox();
        });
    }

    /**
     * Creates the title pane holding the signal setup controls
     * @return pane with signal setup controls
     */
    @Override
    protected TitledPane createSignalTitlePane() {

        // Load fxml controller for the signal panel, as we need a reference to
        // the signalController
        // to check start time status
        FXMLLoader fxmlLoader = SignalSetupController.getFxmlLoader();
        try {
            // getController returns the controller only after load has run, so these two lines
            // must stay in this order.
            fxmlLoader.load();
            signalController = fxmlLoader.getController();
            LOG.warn("signal controller is {}", signalController);
            BorderPane signalPane = signalController.getBrdPane();
            signalPane.getStylesheets()
                    .add(StyleUtils.getRavenCss().toExternalForm());
            TitledPane tPane =
                    new TitledPane(resourceBundle.getString("configure.signal"),
                            signalPane);
            tPane.setCollapsible(true);
            // Passing this dialog as listener is what makes signalSetupChanged below get called.
            signalController.setSignalSource(signal, this);

            // OK button active only if no input validation errors for the
            // signal file(s)
            signalController.getValidator().validationResultProperty().addListener((observable, oldValue,
                    newValue) -> {
                // An empty message list leaves pass true and enables OK.
                boolean pass = true;
                for (ValidationMessage msg : newValue.getMessages()){
                    // Warnings block the OK button just as errors do. The first one found is
                    // logged and ends the scan.
                    if (msg.getSeverity().equals(Severity.ERROR)
                            || msg.getSeverity().equals(Severity.WARNING)) {
                        pass = false;
                        LOG.info("SignalController validation not OK: {}", msg.getText());
                        break;
                    }
                }
                btnOK.disableProperty().set(!pass);
            });

            return tPane;
        } catch (IOException e) {
            LOG.error("Error loading fxml. {}", e.getMessage());
            // The override cannot throw IOException, so a failed load surfaces as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Update the LTSA data size when the signal setup changes
     */
    @Override
    public void signalSetupChanged() {
        LOG.debug("Signal setup changed, updating LTSA data size");
        updateLTSADataSize();
    }

    public SignalSetupController getSignalController() {
        return signalController;
    }
}
