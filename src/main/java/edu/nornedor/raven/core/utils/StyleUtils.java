package edu.nornedor.raven.core.utils;

import edu.nornedor.ornith.raven.product.Application;

import java.net.URL;

import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/** The program's style sheet. */
public final class StyleUtils {
    private StyleUtils() {
    }

    /** The address of raven.css. */
    public static URL getRavenCss() {
        return StyleUtils.class.getResource("raven.css");
    }

    /** Gives the dialog the style sheet and application icon; returns it. */
    public static <D extends Dialog<?>> D styleDialog(D dialog) {
        dialog.getDialogPane().getStylesheets().add(getRavenCss().toExternalForm());
        ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        return dialog;
    }
}
