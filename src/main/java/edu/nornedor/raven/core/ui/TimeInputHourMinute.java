package edu.nornedor.raven.core.ui;

import java.time.LocalTime;

import javafx.scene.control.Label;
import javafx.scene.control.Spinner;

/**
 * A labelled time of day input: hour and minute.
 */
public class TimeInputHourMinute extends TimeInputBase {
    private final Spinner<Integer> hours = spinner(23);
    private final Spinner<Integer> minutes = spinner(59);

    /** @param label text in front of the fields */
    public TimeInputHourMinute(String label) {
        getChildren().addAll(new Label(label), hours, new Label(":"), minutes);
    }

    /** @return the time entered */
    public LocalTime getTime() {
        return LocalTime.of(hours.getValue(), minutes.getValue());
    }
}
