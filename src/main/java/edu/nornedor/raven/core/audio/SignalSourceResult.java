package edu.nornedor.raven.core.audio;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.utils.RavenAlert;

import java.nio.file.Path;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/** A built signal and the files that could not be read. */
public record SignalSourceResult(SignalSource signal, List<Path> badFiles) {

    /** Shows a warning listing the unreadable files, if any (on the FX thread). */
    public void showBadFilesIfPresent() {
        if (!badFiles.isEmpty()) {
            String text = Application.getLanguageManager().getResourceBundle("raven-core").getString("signal.bad.files")
                    + String.join("", badFiles.stream().map(p -> "\n" + p).toList());
            Platform.runLater(() -> RavenAlert.alert(Alert.AlertType.WARNING, text, ButtonType.OK).showAndWait());
        }
    }
}
