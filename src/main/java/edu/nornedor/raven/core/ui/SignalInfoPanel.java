/*
 * Lays out five label rows, each a name from the raven-core bundle beside a value label, and fills
 * or blanks the values from a SignalSource whenever updateValues is called.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;

import java.time.Duration;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/** Shows a signal's file count, sample rate, channels, start and duration. */
public class SignalInfoPanel extends GridPane {
    private final Label[] values = new Label[5];

    /** Shows signal (may be null). */
    public SignalInfoPanel(SignalSource signal) {
        ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("raven-core");
        // The order of these keys fixes which values slot each value is written to in
        // updateValues; there must be as many keys as values.
        String[] keys = {"signal.files", "signal.sample.rate", "signal.channels", "signal.start", "signal.duration"};
        setHgap(10);
        setVgap(4);
        for (int i = 0; i < keys.length; i++) {
            values[i] = new Label();
            addRow(i, new Label(bundle.getString(keys[i])), values[i]);
        }
        updateValues(signal);
    }

    /** Shows signal; null blanks the values. */
    public void updateValues(SignalSource signal) {
        if (signal == null) {
            for (Label l : values) {
                l.setText("");
            }
            return;
        }
        Duration d = signal.getDurationComposite();
        values[0].setText(String.valueOf(signal.getFileList().size()));
        // The rate is shown rounded with no decimals, so 44100.0 shows as 44100.
        values[1].setText(String.format("%.0f", signal.getSignalFormat().getSampleRate()));
        values[2].setText(String.valueOf(signal.getSignalFormat().getNumChannels()));
        values[3].setText(Objects.toString(signal.getReferenceTime(), ""));
        // Hours are not wrapped at a day: a duration of 26 h 3 min 5 s shows as 26:03:05.
        values[4].setText(String.format("%d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart()));
    }
}
