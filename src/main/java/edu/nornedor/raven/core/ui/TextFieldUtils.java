package edu.nornedor.raven.core.ui;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Input restrictions for text fields.
 */
public final class TextFieldUtils {
    static final UnaryOperator<TextFormatter.Change> DIGITS =
            c -> c.getControlNewText().matches("\\d*") ? c : null;

    private TextFieldUtils() {
    }

    /** Lets the field hold only digits. */
    public static void addPositiveIntegerFilter(TextField field) {
        field.setTextFormatter(new TextFormatter<>(DIGITS));
    }
}
