/*
 * Lets the user choose which of a signal's files to keep, whether gaps are padded, and whether the
 * start time comes from the signal or is typed as a date and HH:mm:ss time. After FXML injection
 * and initialize, setSignalSource fills the file list and attaches listeners; each later edit
 * writes straight into the SignalSource and then calls the change listener.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ResourceBundle;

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

/** Controller of SignalSetup.fxml: a signal's kept files, gap padding and start time. */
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
    private final SimpleIntegerProperty keptCount = new SimpleIntegerProperty();
    private SignalSource signal;
    private SignalSetupChangeListener listener;

    /** A loader of SignalSetup.fxml with the raven-core bundle. */
    public static FXMLLoader getFxmlLoader() {
        return new FXMLLoader(SignalSetupController.class.getResource("SignalSetup.fxml"),
                Application.getLanguageManager().getResourceBundle("raven-core"));
    }

    @FXML
    private void initialize() {
        // keptCount is the check's only input, and immediate reruns it on each change, so the
        // error appears and clears as boxes are toggled.
        validator.createCheck().dependsOn("kept", keptCount).withMethod(c -> {
            if (c.<Number>get("kept").intValue() == 0) {
                c.error(resources.getString("signal.no.files.kept"));
            }
        }).decorates(lvFiles).immediate();
        // Sets the fields' enabled state from the radio button before any signal is set.
        updateRealTime();
    }

    /** The root pane. */
    public BorderPane getBrdPane() {
        return brdPane;
    }

    /** The validator; in error when no file is kept. */
    public Validator getValidator() {
        return validator;
    }

    /** Shows the signal to edit; edits go into it and are told to the listener. */
    public void setSignalSource(SignalSource signal, SignalSetupChangeListener listener) {
        this.signal = signal;
        this.listener = listener;
        for (SignalFile f : signal.getFileList()) {
            CheckBox box = new CheckBox(f.getFilePath().getFileName().toString());
            box.setMnemonicParsing(false);
            box.setSelected(true);
            box.setUserData(f);
            box.selectedProperty().addListener((o, a, b) -> filesChanged());
            lvFiles.getItems().add(box);
        }
        keptCount.set(signal.getFileList().size());
        cbPadGaps.setSelected(signal.isPadGaps());
        // Filling the date and time fields here, before the listeners below are added, keeps that
        // from writing a start back into the signal.
        showStart();
        cbPadGaps.selectedProperty().addListener((o, a, b) -> {
            signal.setPadGaps(b);
            listener.signalSetupChanged();
        });
        rbByHand.selectedProperty().addListener((o, a, b) -> {
            updateRealTime();
            applyStart();
        });
        // Date and time edits apply only while the start is set by hand; when applyStart refills
        // the fields in the other mode, this listener ignores them.
        ChangeListener<Object> byHand = (o, a, b) -> {
            if (rbByHand.isSelected()) {
                applyStart();
            }
        };
        dpStart.valueProperty().addListener(byHand);
        tfTime.textProperty().addListener(byHand);
    }

    /** Enables the date and time fields only when the start is set by hand. */
    public void updateRealTime() {
        dpStart.setDisable(!rbByHand.isSelected());
        tfTime.setDisable(!rbByHand.isSelected());
    }

    private void filesChanged() {
        // The signal's own file list is rebuilt in place from the checked boxes, in list order, so
        // unchecking a box drops that file from the signal.
        signal.getFileList().clear();
        lvFiles.getItems().stream().filter(CheckBox::isSelected)
                .forEach(box -> signal.getFileList().add((SignalFile) box.getUserData()));
        keptCount.set(signal.getFileList().size());
        applyStart();
    }

    private void applyStart() {
        // Outside by-hand mode the start time is cleared and the fields show the signal's
        // reference time again.
        if (!rbByHand.isSelected()) {
            signal.setStartTime(null);
            showStart();
        } else if (dpStart.getValue() != null) {
            try {
                // Date and time are read as UTC; a time such as 7:30 does not match HH:mm:ss, is
                // only logged, and leaves the start time as it was.
                LocalTime time = LocalTime.parse(tfTime.getText(), TIME);
                signal.setStartTime(dpStart.getValue().atTime(time).toInstant(ZoneOffset.UTC));
            } catch (DateTimeParseException e) {
                LOG.debug("Not a time: {}", tfTime.getText());
            }
        }
        // The listener is told even when nothing was written, as with no date picked or a bad
        // time.
        listener.signalSetupChanged();
    }

    private void showStart() {
        // With no reference time the fields keep whatever they held.
        if (signal.getReferenceTime() != null) {
            ZonedDateTime start = signal.getReferenceTime().atZone(ZoneOffset.UTC);
            dpStart.setValue(start.toLocalDate());
            tfTime.setText(TIME.format(start));
        }
    }
}
