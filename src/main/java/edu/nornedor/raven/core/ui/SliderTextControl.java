package edu.nornedor.raven.core.ui;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.util.converter.IntegerStringConverter;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * An icon, a slider 0..200 and a small field, both showing and setting one integer value.
 */
public class SliderTextControl extends HBox {
    private static final int MAX = 200;
    private final IntegerProperty value;

    /**
     * @param value the starting value
     * @param icon the icon in front
     */
    public SliderTextControl(int value, Ikon icon) {
        super(4);
        setAlignment(Pos.CENTER_LEFT);
        this.value = new SimpleIntegerProperty(value);
        Slider slider = new Slider(0, MAX, value);
        slider.valueProperty().bindBidirectional(this.value);
        TextField field = new TextField();
        field.setPrefColumnCount(3);
        TextFormatter<Integer> format = new TextFormatter<>(new IntegerStringConverter(), value, TextFieldUtils.DIGITS);
        field.setTextFormatter(format);
        this.value.addListener((o, a, b) -> format.setValue(b.intValue()));
        format.valueProperty().addListener((o, a, b) -> {
            int v = b == null ? a : Math.min(b, MAX);
            format.setValue(v);
            this.value.set(v);
        });
        getChildren().addAll(FontIcon.of(icon, 20), slider, field);
    }

    /** @return the value, 0..200 */
    public IntegerProperty valueProperty() {
        return value;
    }

    /** Shows the tooltip over the whole control. */
    public void setTooltip(Tooltip tooltip) {
        Tooltip.install(this, tooltip);
    }
}
