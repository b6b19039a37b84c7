package edu.nornedor.raven.core.utils;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Alerts with the application icon and style.
 */
public final class RavenAlert {

    private RavenAlert() {
    }

    /** @return an error alert whose title and header are title */
    public static Alert error(String title, String content) {
        return titled(Alert.AlertType.ERROR, title, content);
    }

    /** @return an information alert whose title and header are title */
    public static Alert info(String title, String content) {
        return titled(Alert.AlertType.INFORMATION, title, content);
    }

    /** @return a confirmation alert whose title and header are title */
    public static Alert confirmation(String title, String content) {
        return titled(Alert.AlertType.CONFIRMATION, title, content);
    }

    /** @return an alert of that type with the content and buttons */
    public static Alert alert(Alert.AlertType type, String content, ButtonType... buttons) {
        return StyleUtils.styleDialog(new Alert(type, content, buttons));
    }

    private static Alert titled(Alert.AlertType type, String title, String content) {
        Alert alert = alert(type, content);
        alert.setTitle(title);
        alert.setHeaderText(title);
        return alert;
    }
}
