/*
 * A labelled duration input built from three spinners for days (0 to 999), hours (0 to 23) and
 * minutes (0 to 59), each followed by a unit label taken from the raven-core resource bundle. The
 * base class's apply handler runs on every spinner change, and getDuration sums the three fields.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;

import java.time.Duration;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.control.Spinner;

/**
 * A labelled duration input: days, hours and minutes.
 */
public class TimeInputDayHourMinute extends TimeInputBase {
    private final Spinner<Integer> days = spinner(999);
    private final Spinner<Integer> hours = spinner(23);
    private final Spinner<Integer> minutes = spinner(59);

    /** @param label text in front of the fields */
    public TimeInputDayHourMinute(String label) {
        ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("raven-core");
        getChildren().addAll(new Label(label), days, new Label(bundle.getString("unit.days")),
                hours, new Label(bundle.getString("unit.hours")), minutes, new Label(bundle.getString("unit.minutes")));
    }

    /** Shows the given duration. */
    public void setValue(int d, int h, int m) {
        // Each spinner whose value changes here fires its own value listener, so a handler set
        // with setOnApply can run up to three times for one call.
        days.getValueFactory().setValue(d);
        hours.getValueFactory().setValue(h);
        minutes.getValueFactory().setValue(m);
    }

    /** @return the duration entered */
    public Duration getDuration() {
        // The fields are summed, not checked against each other; for example 1, 2 and 30 give 26
        // hours 30 minutes.
        return Duration.ofDays(days.getValue()).plusHours(hours.getValue()).plusMinutes(minutes.getValue());
    }
}
