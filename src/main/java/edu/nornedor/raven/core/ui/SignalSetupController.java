package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

import net.synedra.validatorfx.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of SignalSetup.fxml: which files a signal keeps, whether gaps are padded, and its start time.
 */
public class SignalSetupController {
    private static final Logger LOG = LoggerFactory.getLogger(SignalSetupController.class);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Told of every edit of the signal. */
    public interface SignalSetupChangeListener {
        /** Called after the signal was edited. */
        void signalSetupChanged();
    }

    @FXML
    private ResourceBundle resources;
    @FXML
    private BorderPane brdPane;
    @FXML
    private ListView<CheckBox> lvFiles;
    @FXML
    private CheckBox cbPadGaps;
    @FXML
    private RadioButton rbByHand;
    @FXML
    private DatePicker dpStart;
    @FXML
    private TextField tfTime;

    private final Validator validator = new Validator();
    private final IntegerProperty keptCount = new SimpleIntegerProperty();
    private List<SignalFile> allFiles;
    private SignalSource signal;
    private SignalSetupChangeListener listener;

    /** @return a loader of SignalSetup.fxml with the raven-core bundle */
    public static FXMLLoader getFxmlLoader() {
        return new FXMLLoader(SignalSetupController.class.getResource("SignalSetup.fxml"),
                Application.getLanguageManager().getResourceBundle("raven-core"));
    }

    @FXML
    private void initialize() {
        validator.createCheck().dependsOn("kept", keptCount).withMethod(c -> {
            if (c.<Number>get("kept").intValue() == 0) {
                c.error(resources.getString("signal.no.files.kept"));
            }
        }).decorates(lvFiles).immediate();
        updateRealTime();
    }

    /** @return the root pane */
    public BorderPane getBrdPane() {
        return brdPane;
    }

    /** @return the validator; it has an error when no file is kept */
    public Validator getValidator() {
        return validator;
    }

    /** Shows the signal to edit; every edit goes into it and is told to the listener. */
    public void setSignalSource(SignalSource signal, SignalSetupChangeListener listener) {
        this.signal = signal;
        this.listener = listener;
        allFiles = List.copyOf(signal.getFileList());
        for (SignalFile f : allFiles) {
            CheckBox box = new CheckBox(f.getFilePath().getFileName().toString());
            box.setMnemonicParsing(false);
            box.setSelected(true);
            box.selectedProperty().addListener((o, a, b) -> filesChanged());
            lvFiles.getItems().add(box);
        }
        keptCount.set(allFiles.size());
        cbPadGaps.setSelected(signal.isPadGaps());
        showStart();
        cbPadGaps.selectedProperty().addListener((o, a, b) -> {
            signal.setPadGaps(b);
            listener.signalSetupChanged();
        });
        rbByHand.selectedProperty().addListener((o, a, b) -> {
            updateRealTime();
            applyStart();
        });
        ChangeListener<Object> byHand = (o, a, b) -> {
            if (rbByHand.isSelected()) {
                applyStart();
            }
        };
        dpStart.valueProperty().addListener(byHand);
        tfTime.textProperty().addListener(byHand);
    }

    /** Enables the date and time fields when the start is set by hand, else disables them. */
    public void updateRealTime() {
        dpStart.setDisable(!rbByHand.isSelected());
        tfTime.setDisable(!rbByHand.isSelected());
    }

    private void filesChanged() {
        signal.getFileList().clear();
        for (int i = 0; i < allFiles.size(); i++) {
            if (lvFiles.getItems().get(i).isSelected()) {
                signal.getFileList().add(allFiles.get(i));
            }
        }
        keptCount.set(signal.getFileList().size());
        applyStart();
    }

    private void applyStart() {
        if (!rbByHand.isSelected()) {
            signal.setStartTime(null);
            showStart();
        } else if (dpStart.getValue() != null) {
            try {
                Instant t = dpStart.getValue().atTime(LocalTime.parse(tfTime.getText(), TIME)).toInstant(ZoneOffset.UTC);
                signal.setStartTime(t);
            } catch (DateTimeParseException e) {
                LOG.debug("Not a time: {}", tfTime.getText());
            }
        }
        listener.signalSetupChanged();
    }

    private void showStart() {
        if (signal.getReferenceTime() != null) {
            ZonedDateTime start = signal.getReferenceTime().atZone(ZoneOffset.UTC);
            dpStart.setValue(start.toLocalDate());
            tfTime.setText(TIME.format(start));
        }
    }
}
