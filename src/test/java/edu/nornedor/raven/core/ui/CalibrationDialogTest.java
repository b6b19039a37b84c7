/*
 * Builds a calibration and checks its derived offset, then edits it through the dialog's text
 * fields on the FX thread and reads the result back; non-numeric or empty input must leave the
 * previous value in place.
 */
package edu.nornedor.raven.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.data.SpectrumCalibration;

import java.util.ResourceBundle;

import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalibrationDialogTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.startFx();
    }

    @Test
    void editsCalibrationAndRejectsNonNumbersAndEmptyFields() throws Exception {
        SpectrumCalibration sc = new SpectrumCalibration();
        sc.setSensitivity(-170);
        sc.setGain(10);
        sc.setPeakVoltage(2);
        // For these settings the expected offset is 20·log10(2) + 160, about 166.02.
        assertEquals(20 * Math.log10(2) + 160, sc.getOffset(), 1e-9);
        SpectrumCalibration edited = TestSupport.onFx(() -> {
            CalibrationDialog dialog = new CalibrationDialog(ResourceBundle.getBundle("raven-core"));
            dialog.setCalibration(sc);
            GridPane grid = (GridPane) dialog.getDialogPane().getContent();
            // Child 4 of the grid is taken to be the gain field, so this depends on the grid's
            // child order.
            TextField gain = (TextField) grid.getChildren().get(4);
            gain.setText("x");
            // The text "x" is refused, so the field still shows the gain set above, formatted as
            // "10.0".
            assertEquals("10.0", gain.getText());
            gain.setText("-3.5");
            // a cleared field keeps its last value
            ((TextField) grid.getChildren().get(3)).setText("");
            return dialog.getCalibration();
        });
        // Only gain changes. The cleared field and the untouched one both keep their original
        // values.
        assertEquals(-170, edited.getSensitivity());
        assertEquals(-3.5, edited.getGain());
        assertEquals(2, edited.getPeakVoltage());
    }
}
