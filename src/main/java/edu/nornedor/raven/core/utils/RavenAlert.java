package edu.nornedor.raven.core.utils;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/** Alerts with the application icon and style; the title also heads the alert. */
public final class RavenAlert {
    private RavenAlert() {
    }

    /** An error alert. */
    public static Alert error(String title, String content) {
        return titled(Alert.AlertType.ERROR, title, content);
    }

    /** An information alert. */
    public static Alert info(String title, String content) {
        return titled(Alert.AlertType.INFORMATION, title, content);
    }

    /** A confirmation alert. */
    public static Alert confirmation(String title, String content) {
        return titled(Alert.AlertType.CONFIRMATION, title, content);
    }

    /** An untitled alert. */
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
