package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.utils.StyleUtils;

import javafx.concurrent.Worker;

import org.controlsfx.dialog.ProgressDialog;

/**
 * A progress dialog for a worker, with the application icon and style; it closes when the worker ends.
 */
public class RavenProgressDialog extends ProgressDialog {

    /** @param worker the work whose progress is shown */
    public RavenProgressDialog(Worker<?> worker) {
        super(worker);
        StyleUtils.styleDialog(this);
    }
}
