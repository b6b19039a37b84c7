package edu.nornedor.raven.core.comp;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/** Loads an FXML component and gives its root node and controller. */
public class ComponentProvider {
    private final FXMLLoader loader;

    /** Loads the FXML with the bundle for its %key strings. */
    public ComponentProvider(URL fxml, ResourceBundle bundle) throws IOException {
        loader = new FXMLLoader(fxml, bundle);
        loader.load();
    }

    /** The controller of the loaded FXML. */
    public Object getController() {
        return loader.getController();
    }

    /** The root node of the loaded FXML. */
    public Parent getRoot() {
        return loader.getRoot();
    }
}
