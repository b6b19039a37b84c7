package edu.nornedor.raven.core.view;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;

import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.Initializable;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;

/** Base of the controllers of signal views: signal source, raven-core bundle, zoom keys. */
public abstract class SignalViewController implements Initializable {
    /** The raven-core resource bundle. */
    protected final ResourceBundle coreBundle = Application.getLanguageManager().getResourceBundle("raven-core");
    private final ObjectProperty<SignalSource> signalSource = new SimpleObjectProperty<>();

    /** The property holding the shown signal source. */
    public ObjectProperty<SignalSource> signalSourceProperty() {
        return signalSource;
    }

    /** The shown signal source, or null. */
    public SignalSource getSignalSource() {
        return signalSource.get();
    }

    // zoom of time (H) and frequency (V)
    protected abstract void onZoomAllH();
    protected abstract void onZoomAllV();
    protected abstract void onZoomInH();
    protected abstract void onZoomOutH();
    protected abstract void onZoomInV();
    protected abstract void onZoomOutV();

    /** Puts the zoom keys (ALT + arrows, H, V) on the scene. */
    public void initializeAccelerators(Stage stage) {
        Map<KeyCombination, Runnable> keys = stage.getScene().getAccelerators();
        keys.put(alt(KeyCode.RIGHT), this::onZoomInH);
        keys.put(alt(KeyCode.LEFT), this::onZoomOutH);
        keys.put(alt(KeyCode.UP), this::onZoomInV);
        keys.put(alt(KeyCode.DOWN), this::onZoomOutV);
        keys.put(alt(KeyCode.H), this::onZoomAllH);
        keys.put(alt(KeyCode.V), this::onZoomAllV);
    }

    private static KeyCombination alt(KeyCode code) {
        return new KeyCodeCombination(code, KeyCombination.ALT_DOWN);
    }
}
