/*
 * Lists, as check boxes, the recording days the CalendarController's last scan found, and turns
 * the checked days into one signal. Each showing clears the list and waits on the controller's
 * current future. When that future completes, fill adds one row per day or shows the scan failure
 * in the header. OK stays disabled until a day is checked, and the result converter builds the
 * signal from the checked days' files.
 */
package edu.nornedor.ornith.raven.cal;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.SignalSourceResult;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import org.controlsfx.control.CheckListView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the recording days the CalendarController found, each with its file count; OK gives the signal of the
 * chosen days' files.
 */
public final class CalendarDialog extends Dialog<SignalSource> {
    private static final Logger LOG = LoggerFactory.getLogger(CalendarDialog.class);
    private static CalendarDialog instance;
    final CheckListView<Day> dayList = new CheckListView<>();
    private final ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("raven-core");
    /**
     * The future whose result the list is waiting for; completions of any other future are dropped
     * in load.
     */
    private CompletableFuture<SortedMap<LocalDate, List<Path>>> shown;

    /**
     * One list row: toString gives the label the CheckListView shows, and files holds the paths
     * that day contributes to the signal.
     */
    private record Day(String label, List<Path> files) {
        @Override
        public String toString() {
            return label;
        }
    }

    private CalendarDialog() {
        setTitle(bundle.getString("calendar.title"));
        setResizable(true);
        StyleUtils.styleDialog(this);
        ButtonType ok = new ButtonType(bundle.getString("ok"), ButtonBar.ButtonData.OK_DONE);
        getDialogPane().getButtonTypes().addAll(ok,
                new ButtonType(bundle.getString("cancel"), ButtonBar.ButtonData.CANCEL_CLOSE));
        // OK is disabled while no day is checked, so pressing it never hands buildSignal an empty
        // choice.
        getDialogPane().lookupButton(ok).disableProperty()
                .bind(Bindings.isEmpty(dayList.getCheckModel().getCheckedItems()));
        dayList.setPrefSize(320, 300);
        getDialogPane().setContent(dayList);
        setOnShowing(e -> load());
        // Only OK builds a signal; cancel or closing the window gives null.
        setResultConverter(b -> b == ok ? buildSignal() : null);
    }

    /** @return the one calendar dialog */
    public static CalendarDialog getInstance() {
        if (instance == null) {
            instance = new CalendarDialog();
        }
        return instance;
    }

    private void load() {
        // Empties the list and shows the scanning header until the future completes; an already
        // completed future still fills the list through runLater.
        dayList.getCheckModel().clearChecks();
        dayList.getItems().clear();
        setHeaderText(bundle.getString("calendar.scanning"));
        CompletableFuture<SortedMap<LocalDate, List<Path>>> days = CalendarController.getInstance().getDays();
        shown = days;
        // The fill is moved to the FX thread because the future may complete on the controller's
        // scanning thread. The identity check skips a result whose future was replaced by a later
        // showing.
        days.whenComplete((map, ex) -> Platform.runLater(() -> {
            if (days == shown) {
                fill(map, ex);
            }
        }));
    }

    private void fill(Map<LocalDate, List<Path>> days, Throwable ex) {
        if (ex != null) {
            LOG.error("Could not look for sound files", ex);
            setHeaderText(MessageFormat.format(bundle.getString("calendar.scan.failed"), ex.getMessage()));
            return;
        }
        // Rows follow the map's order, ascending dates for the controller's TreeMap. The label
        // passes the date's ISO text and the file count to the calendar.day pattern; a day of 12
        // files, for example, gives its date and 12.
        days.forEach((day, files) -> dayList.getItems().add(
                new Day(MessageFormat.format(bundle.getString("calendar.day"), day.toString(), files.size()), files)));
        // An empty map means the scan found no sound files, so the header says so instead of
        // asking for a choice.
        setHeaderText(bundle.getString(days.isEmpty() ? "calendar.no.files" : "calendar.choose.days"));
    }

    private SignalSource buildSignal() {
        // Keeps list order, so files come grouped by ascending day and, within a day, in the
        // controller's name order.
        List<Path> files = dayList.getItems().stream().filter(dayList.getCheckModel()::isChecked)
                .flatMap(d -> d.files().stream()).toList();
        Task<SignalSourceResult> task = SignalSourceBuilder.taskForList(files, null, false);
        // The task runs on the calling thread, the FX thread when the converter fires, so the
        // dialog waits until the signal is built. get then only returns the finished result or
        // wraps its failure.
        task.run();
        try {
            SignalSourceResult result = task.get();
            result.showBadFilesIfPresent();
            return result.signal();
        } catch (InterruptedException | ExecutionException e) {
            LOG.error("Could not build the signal of the chosen days", e);
            RavenAlert.error(bundle.getString("error"), e.getMessage()).showAndWait();
            // A failure gives null, the same result as cancel.
            return null;
        }
    }
}
