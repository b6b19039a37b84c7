package edu.nornedor.raven.core.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;

/**
 * Common part of the time inputs: number spinners that run the apply handler when a value changes.
 */
abstract class TimeInputBase extends HBox {
    private EventHandler<ActionEvent> onApply;

    TimeInputBase() {
        super(4);
        setAlignment(Pos.CENTER_LEFT);
    }

    /** Sets the handler run when the user changes a value (arrows, or typing and Enter). */
    public void setOnApply(EventHandler<ActionEvent> handler) {
        onApply = handler;
    }

    Spinner<Integer> spinner(int max) {
        Spinner<Integer> s = new Spinner<>(0, max, 0);
        s.setEditable(true);
        s.setPrefWidth(65);
        s.getEditor().setTextFormatter(new TextFormatter<>(c -> c.getControlNewText().matches("\\d{1,3}") ? c : null));
        s.valueProperty().addListener((o, a, b) -> {
            if (onApply != null) {
                onApply.handle(new ActionEvent(this, this));
            }
        });
        return s;
    }
}
