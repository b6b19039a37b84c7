/*
 * Builds a single shared About dialog showing the application icon, name, version and a link to
 * its web page, with one Close button. getInstance creates it on the first call and returns that
 * same dialog afterwards, so the owner and host services passed on later calls are ignored.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/** Dialog naming the application, its version and its web page. */
public final class AboutDialog extends Dialog<ButtonType> {
    private static AboutDialog instance;

    private AboutDialog(Stage owner, HostServices hostServices) {
        ResourceBundle rb = Application.getLanguageManager().getResourceBundle("raven-core");
        initOwner(owner);
        setTitle(rb.getString("about"));
        setGraphic(new ImageView(Application.getIcon()));
        Hyperlink link = new Hyperlink(Application.getURLString());
        // Clicking the link hands its own text, the application URL, to the host services to open.
        link.setOnAction(e -> hostServices.showDocument(link.getText()));
        getDialogPane().setContent(new VBox(8, new Label(Application.getProduct().getAppName()),
                new Label(MessageFormat.format(rb.getString("about.version.0"), Application.getVersion())), link));
        getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        StyleUtils.styleDialog(this);
    }

    /** The one dialog, made for that owner the first time. */
    public static AboutDialog getInstance(Stage owner, HostServices hostServices) {
        if (instance == null) {
            instance = new AboutDialog(owner, hostServices);
        }
        return instance;
    }
}
