package edu.nornedor.raven.core.utils;

import java.time.LocalDate;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.WritableValue;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.util.Duration;

/** Small JavaFX helpers. */
public final class FXUtils {
    private FXUtils() {
    }

    /** An animation (not yet played) moving the value to target in millis. */
    public static Animation simpleValueAnimation(WritableValue<Number> property, Number target, double millis) {
        return new Timeline(new KeyFrame(Duration.millis(millis), new KeyValue(property, target)));
    }

    /** Disables the picker's days before min and after max. */
    public static void restrictDatePicker(DatePicker datePicker, LocalDate min, LocalDate max) {
        datePicker.setDayCellFactory(picker -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                setDisable(empty || item.isBefore(min) || item.isAfter(max));
            }
        });
    }
}
