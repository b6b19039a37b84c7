/*
 * A single shared toolbar that lets the user pick a date, a start time and a visible duration,
 * then apply them. The apply button always triggers change(); once updateDatePicker has been given
 * a signal, picking a date or applying either time input triggers it too. change() first runs the
 * one registered handler, which can read the chosen values through the getters, and then stores
 * the duration's day, hour and minute parts as preferences. The constructor reads those
 * preferences back, so the last applied duration reappears when the toolbar is created.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.lang.LanguageManager;
import edu.nornedor.ornith.raven.prefs.IntegerPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.toolbars.DockableToolbar;
import edu.nornedor.raven.core.ui.TimeInputDayHourMinute;
import edu.nornedor.raven.core.ui.TimeInputHourMinute;
import edu.nornedor.raven.core.utils.FXUtils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.util.converter.LocalDateStringConverter;

/**
 * Panel to control visible date, start time and duration
 */

public class VisibleTimeToolbar extends DockableToolbar {

    private static final ResourceBundle resources = Application.getLanguageManager()
                                                               .getResourceBundle("LTSA");

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static VisibleTimeToolbar instance;

    private final DatePicker        datePick;
    private final TimeInputHourMinute startTimeInput;
    private final TimeInputDayHourMinute visibleTimeInput;

    // Most recent visible time duration
    private final IntegerPreference lastTimeVisibleDays =
            Application.getPreferenceManager()
                       .createPrivateIntegerPreference("last.time.visible.days", 0);
    /**
     * With nothing stored yet, the defaults of 0 days, 2 hours and 0 minutes give a starting
     * visible duration of two hours.
     */
    private final IntegerPreference lastTimeVisibleHours =
            Application.getPreferenceManager()
                       .createPrivateIntegerPreference("last.time.visible.hours", 2);

    private final IntegerPreference lastTimeVisibleMins =
            Application.getPreferenceManager()
                       .createPrivateIntegerPreference("last.time.visible.mins", 0);

    private Runnable changeHandler;

    private VisibleTimeToolbar() {
        super(resources.getString("jump.to.time"));
        datePick = new DatePicker();
        // The same basic ISO formatter both shows and parses dates, so typed text must be in the
        // compact yyyyMMdd form with no separators.
        datePick.setConverter(new LocalDateStringConverter(DateTimeFormatter.BASIC_ISO_DATE,
                                                           DateTimeFormatter.BASIC_ISO_DATE));
        datePick.setPrefWidth(110.);

        startTimeInput = new TimeInputHourMinute(resources.getString("time.start"));

        visibleTimeInput = new TimeInputDayHourMinute(resources.getString("visible.duration"));
        // Restores the duration that change() last saved.
        visibleTimeInput.setValue(lastTimeVisibleDays.getValue(),
                                  lastTimeVisibleHours.getValue(),
                                  lastTimeVisibleMins.getValue());

        LanguageManager languageManager = Application.getLanguageManager();
        // Falls back to the literal label when no language manager exists.
        String applyString = languageManager != null ?
                languageManager.getResourceBundle("raven-core").getString("apply") : "Apply";

        // Add widgets to toolbar
        this.addControl(new Label(resources.getString("jump.to")));
        this.addControl(datePick);
        this.addControl(startTimeInput);
        this.addControl(visibleTimeInput);
        Button applyButton = new Button(applyString);
        applyButton.getStyleClass().add("raven-button");
        applyButton.setOnAction(e -> change());
        this.addControl(applyButton);
    }

    /**
     * We are a singleton
     **/
    public static VisibleTimeToolbar getInstance() {
        if (instance == null){
            instance = new VisibleTimeToolbar();
        }
        return instance;
    }

    // Change settings
    private void change() {
        // The handler runs before the preferences are saved; with no handler registered, change()
        // only saves the duration.
        if (changeHandler != null){
            changeHandler.run();
        }
        // The duration is split into parts rather than stored whole, so 26 hours 30 minutes is
        // saved as 1 day, 2 hours and 30 minutes. toDaysPart returns a long, hence the cast.
        lastTimeVisibleDays.setValue((int) visibleTimeInput.getDuration().toDaysPart());
        Application.getPreferenceManager().storePreference(lastTimeVisibleDays);
        lastTimeVisibleHours.setValue(visibleTimeInput.getDuration().toHoursPart());
        Application.getPreferenceManager().storePreference(lastTimeVisibleHours);
        lastTimeVisibleMins.setValue(visibleTimeInput.getDuration().toMinutesPart());
        Application.getPreferenceManager().storePreference(lastTimeVisibleMins);
    }

    /**
     * Set the date picker range and change listeners for the given signal
     *  @param signal Signal of interest
     */
    public void updateDatePicker(SignalSource signal) {
        // A null signal leaves the picker's value and range alone and adds no listeners, so only
        // the apply button triggers change().
        if (signal != null){

            // Starting date of stream
            final LocalDate startDate = signal.getReferenceTime()
                                              .atZone(ZoneId.of("Z"))
                                              .toLocalDate();

            // Ending date of stream
            final LocalDate endDate = signal.getReferenceTime()
                                            .plus(signal.getDurationComposite())
                                            .atZone(ZoneId.of("Z"))
                                            .toLocalDate();

            // The value is set before the value listener is added, so this initial date does not
            // trigger change().
            datePick.setValue(startDate);
            FXUtils.restrictDatePicker(datePick, startDate, endDate);

            // Add listeners on datepicker, start time, visible time
            datePick.valueProperty().addListener((observable, oldValue, newValue) -> change());
            startTimeInput.setOnApply(e -> change());
            visibleTimeInput.setOnApply(e -> change());
        }
    }

    public LocalDate getDate(){
        return datePick.getValue();
    }

    public LocalTime getStartTime(){
        return startTimeInput.getTime();
    }
    public Duration getVisibleTime(){
        return visibleTimeInput.getDuration();
    }

    /**
     * Register a callback for when the user changes start time or visible
     * duration
     * @param changeHandler what to run now the value changed
     */
    public void setOnDateTimeChange(Runnable changeHandler) {
        // Only one handler is kept; registering another replaces the previous one, and passing
        // null stops change() from calling any handler.
        this.changeHandler = changeHandler;
    }

}
