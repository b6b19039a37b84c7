/*
 * Shows an undecorated window with the application's name and a progress bar while the program
 * starts, as a JavaFX Preloader. start builds and shows the window. Progress notifications from
 * the application move the bar. The BEFORE_START state change hides the window before the
 * application's own start runs.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.ui.RavenIcons;

import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/** Splash window shown while the program starts: its name and a progress bar. */
public class LtsaSplash extends Preloader {
    private final ProgressBar progressBar = new ProgressBar(0);

    @Override
    public void start(Stage stage) {
        progressBar.setPrefWidth(300);
        VBox box = new VBox(16, new Label(new LtsaIdentity().getProduct().getAppName()), progressBar);
        box.setStyle("-fx-alignment: center; -fx-padding: 24");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.getIcons().add(RavenIcons.getBlue());
        stage.setScene(new Scene(box));
        stage.show();
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification notification) {
        if (notification instanceof ProgressNotification progress) {
            progressBar.setProgress(progress.getProgress());
        }
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification notification) {
        if (notification.getType() == StateChangeNotification.Type.BEFORE_START) {
            // The window is reached through the bar's scene, since start keeps no reference to its
            // stage.
            progressBar.getScene().getWindow().hide();
        }
    }
}
