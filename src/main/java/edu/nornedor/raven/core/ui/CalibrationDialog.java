/*
 * Edits three calibration numbers in a grid of labels and filtered number fields, with Apply and
 * Cancel buttons. setCalibration writes the values into the fields and commits them, so each
 * formatter's value matches the text. getCalibration commits each field again and builds a new
 * SpectrumCalibration from the formatter values. The constructor starts the fields from a default
 * SpectrumCalibration.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.data.SpectrumCalibration;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.GridPane;
import javafx.util.converter.DoubleStringConverter;

/** Dialog that edits a {@link SpectrumCalibration}: sensitivity, gain and peak voltage. */
public class CalibrationDialog extends Dialog<ButtonType> {
    private final TextField tfSensitivity = numberField();
    private final TextField tfGain = numberField();
    private final TextField tfPeakVoltage = numberField();

    /** Makes the dialog; the IOException is only the callers' contract. */
    public CalibrationDialog(ResourceBundle bundle) throws IOException {
        setTitle(bundle.getString("calibration.title"));
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10));
        grid.addColumn(0, new Label(bundle.getString("calibration.sensitivity")),
                new Label(bundle.getString("calibration.gain")),
                new Label(bundle.getString("calibration.peak.voltage")));
        grid.addColumn(1, tfSensitivity, tfGain, tfPeakVoltage);
        getDialogPane().setContent(grid);
        getDialogPane().getButtonTypes().addAll(ButtonType.APPLY, ButtonType.CANCEL);
        StyleUtils.styleDialog(this);
        setCalibration(new SpectrumCalibration());
    }

    private static TextField numberField() {
        TextField field = new TextField();
        // text that is no number, such as an empty field, fails to convert, and the field shows its last value again
        field.setTextFormatter(new TextFormatter<>(new DoubleStringConverter() {
            @Override
            public Double fromString(String text) {
                return Double.valueOf(text);
            }
        }, 0.0, c -> c.getControlNewText().matches("-?\\d*\\.?\\d*") ? c : null));
        return field;
    }

    @SuppressWarnings("unchecked")
    private static double valueOf(TextField field) {
        // Committing converts text the user typed without pressing Enter or leaving the field, so
        // it counts. If that text cannot convert, the formatter keeps and returns its last
        // committed value.
        field.commitValue();
        return ((TextFormatter<Double>) field.getTextFormatter()).getValue();
    }

    /** Shows the calibration's values. */
    public void setCalibration(SpectrumCalibration calibration) {
        tfSensitivity.setText(String.valueOf(calibration.getSensitivity()));
        tfGain.setText(String.valueOf(calibration.getGain()));
        tfPeakVoltage.setText(String.valueOf(calibration.getPeakVoltage()));
        for (TextField field : new TextField[] {tfSensitivity, tfGain, tfPeakVoltage}) {
            // setText alone leaves the formatter's value unchanged. Committing makes the value
            // equal the shown number, and that value is what a later failed conversion falls back
            // to.
            field.commitValue();
        }
    }

    /** A calibration holding the values shown. */
    public SpectrumCalibration getCalibration() {
        SpectrumCalibration calibration = new SpectrumCalibration();
        calibration.setSensitivity(valueOf(tfSensitivity));
        calibration.setGain(valueOf(tfGain));
        calibration.setPeakVoltage(valueOf(tfPeakVoltage));
        return calibration;
    }
}
