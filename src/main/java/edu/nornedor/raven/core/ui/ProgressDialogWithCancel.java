package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

/**
 * A progress dialog with a Cancel button that cancels the worker.
 */
public class ProgressDialogWithCancel extends RavenProgressDialog {

    /** @param worker the work whose progress is shown */
    public ProgressDialogWithCancel(Worker<?> worker) {
        super(worker);
        ButtonType cancel = new ButtonType(Application.getLanguageManager().getResourceBundle("raven-core")
                .getString("cancel"), ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().add(cancel);
        getDialogPane().lookupButton(cancel).addEventFilter(ActionEvent.ACTION, e -> worker.cancel());
    }
}
