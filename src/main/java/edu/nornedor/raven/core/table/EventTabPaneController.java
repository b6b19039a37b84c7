/*
 * Keeps tabs of selection tables and keeps them in step with a chart's SelectionManager. New
 * active selections and selection lists become rows through addRows as undoable edits. Clicking a
 * row makes it the active selection again. Tables are read from and written to tab-separated files
 * by openTable and save, which share one layout: times in seconds, a 1-based channel, an empty
 * annotation for null. postInit must run before rows are clicked or files opened, because both use
 * selectionManager.
 */
package edu.nornedor.raven.core.table;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.annotation.AnnotationKeymapDialog;
import edu.nornedor.raven.core.chart.ActiveSelectionListener;
import edu.nornedor.raven.core.chart.CurrentSelectionListListener;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.SelectionManager;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.RavenFileUtils;
import edu.nornedor.raven.core.view.LTSAChartWindow;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Stream;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Tabs of selection tables: rows from the chart's selections, undoable edits, annotation keys, table files. */
public class EventTabPaneController implements ActiveSelectionListener, CurrentSelectionListListener {
    /** Filter of table files. */
    public static final FileChooser.ExtensionFilter EXT_FILTER = new FileChooser.ExtensionFilter(
            Application.getLanguageManager().getResourceBundle("raven-core").getString("table.files"), "*.txt");
    private static final Logger LOG = LoggerFactory.getLogger(EventTabPaneController.class);
    /**
     * The first line that save writes. openTable skips the first line without reading it and
     * parses columns 1 to 6 by position.
     */
    private static final String HEADER =
            "Selection\tBegin Time (s)\tEnd Time (s)\tLow Freq (Hz)\tHigh Freq (Hz)\tChannel\tAnnotation";
    /**
     * The last table directory, by default the user's home directory.
     */
    private static final StringPreference LAST_DIR = Application.getPreferenceManager()
            .createPrivateStringPreference("table.last.directory", System.getProperty("user.home"));

    @FXML
    private ResourceBundle resources;
    @FXML
    private TabPane tabPane;
    private SelectionManager selectionManager;
    private boolean annotationMode;

    /** The location of EventTabPane.fxml. */
    public static URL getFXML() {
        return EventTabPaneController.class.getResource("EventTabPane.fxml");
    }

    @FXML
    private void initialize() {
        // The controller always starts with one empty, untitled table.
        addTab(new EventTable(resources), null);
    }

    /** Connects the tables to the selection manager of the window's chart. */
    public void postInit(LTSAChartWindow window) {
        postInit(window.getSelectionManager());
    }

    /** Connects the tables to a selection manager (the caller registers this listener). */
    public void postInit(SelectionManager manager) {
        selectionManager = manager;
    }

    /** The table of the selected tab. */
    public EventTable getCurrentTable() {
        return (EventTable) tabPane.getSelectionModel().getSelectedItem().getContent();
    }

    /** Adds a new active selection as a row of the current table (undoable). */
    @Override
    public void activeSelectionChanged(EventDefinition selection) {
        ObservableList<EventDefinition> list = getCurrentTable().getSelectionList();
        // EventDefinition does not override equals, so contains checks identity. Clicking a row
        // makes that same object active again, and this check keeps it from being added twice.
        if (selection != null && !list.contains(selection)) {
            addRows(list, List.of(selection));
            getCurrentTable().getSelectionModel().select(selection);
        }
    }

    /** Adds the selections as rows of the current table (one undoable edit). */
    @Override
    public void currentSelectionListChanged(List<EventDefinition> selections) {
        // The copy keeps later changes to the caller's list out of the stored redo.
        addRows(getCurrentTable().getSelectionList(), new ArrayList<>(selections));
    }

    /** True lets mapped keys write annotations. */
    public void setAnnotationMode(boolean mode) {
        annotationMode = mode;
    }

    /** True when mapped keys write annotations. */
    public boolean isAnnotationMode() {
        return annotationMode;
    }

    /** Delete or Backspace removes the selected row (undoable); in annotation mode a mapped key annotates it. */
    public void keyPressed(KeyEvent ev) {
        EventTable table = getCurrentTable();
        EventDefinition row = table.getSelectionModel().getSelectedItem();
        if (row == null) {
            return;
        }
        ObservableList<EventDefinition> list = table.getSelectionList();
        // Mapped annotations are looked up by the key's name. A key with no mapping gives null and
        // does nothing.
        String annotation = AnnotationKeymapDialog.getKeymap().get(ev.getCode().getName());
        if (ev.getCode() == KeyCode.DELETE || ev.getCode() == KeyCode.BACK_SPACE) {
            // The index is read before the removal, so the undo puts the row back where it was.
            int index = table.getSelectionModel().getSelectedIndex();
            Runnable redo = () -> list.remove(row);
            // The removal runs once now. The edit registered with the undo manager pairs the
            // re-insert at that index with the same removal.
            redo.run();
            Application.getUndoManager().addEdit(() -> list.add(index, row), redo);
            ev.consume();
        } else if (annotationMode && annotation != null) {
            row.setAnnotation(annotation);
            // Changing the annotation does not change the list, so the table is marked changed
            // here and redrawn to show the new text.
            table.modified = true;
            table.refresh();
            ev.consume();
        }
    }

    /** Asks a file and saves the table in it (not when empty); true when saved. */
    public boolean showSaveTableFileChooserAndSave(EventTable table) {
        // An empty table is never saved. offerToSaveAndCloseAllTabs also skips empty tables.
        if (table.getSelectionList().isEmpty()) {
            LOG.info("Empty table, nothing to save");
            return false;
        }
        FileChooser chooser = new FileChooser();
        chooser.setTitle(resources.getString("table.save.title"));
        chooser.getExtensionFilters().add(EXT_FILTER);
        RavenFileUtils.setLastDirFromPref(LAST_DIR, chooser);
        if (table.path != null) {
            chooser.setInitialFileName(table.path.getFileName().toString());
        }
        File file = chooser.showSaveDialog(tabPane.getScene().getWindow());
        if (file == null) {
            return false;
        }
        rememberDir(file);
        return save(table, file.toPath());
    }

    /** Reads a table file into a new tab, times from the chart's reference time. */
    public void openTable(File file, boolean updateLastDir) {
        if (updateLastDir) {
            rememberDir(file);
        }
        // The file holds only seconds, so each row is given the chart's current reference time and
        // read as seconds after it.
        Instant ref = selectionManager.getChart().getReferenceTime();
        EventTable table = new EventTable(resources);
        try (Stream<String> lines = Files.lines(file.toPath())) {
            // Skips the header line and blank lines. Columns are split with limit -1, so an empty
            // annotation at the end is kept as an empty field and becomes null. Channel 1 in the
            // file becomes index 0.
            lines.skip(1).filter(l -> !l.isBlank()).map(l -> l.split("\t", -1)).forEach(p -> table.getSelectionList()
                    .add(new EventDefinition(ref, nanos(p[1]), nanos(p[2]), Double.parseDouble(p[3]),
                            Double.parseDouble(p[4]), Integer.parseInt(p[5]) - 1, p[6].isEmpty() ? null : p[6])));
        } catch (IOException | RuntimeException ex) {
            showError("table.read.error.0", file, ex);
            return;
        }
        table.path = file.toPath();
        table.modified = false;
        addTab(table, file.getName());
    }

    /** Offers to save changed tables (no Cancel when shutting down), then leaves one empty table; false on Cancel. */
    public boolean offerToSaveAndCloseAllTabs(String viewName, boolean shuttingDown) {
        ButtonType yes = new ButtonType(resources.getString("yes"), ButtonBar.ButtonData.YES);
        ButtonType no = new ButtonType(resources.getString("no"), ButtonBar.ButtonData.NO);
        ButtonType cancel = new ButtonType(resources.getString("cancel"), ButtonBar.ButtonData.CANCEL_CLOSE);
        // When shutting down, only Yes and No are offered.
        ButtonType[] buttons = shuttingDown ? new ButtonType[]{yes, no} : new ButtonType[]{yes, no, cancel};
        for (Tab tab : tabPane.getTabs()) {
            EventTable table = (EventTable) tab.getContent();
            if (table.modified && !table.getSelectionList().isEmpty()) {
                tabPane.getSelectionModel().select(tab);
                String question = MessageFormat.format(resources.getString("table.save.offer.0"), tab.getText());
                Alert alert = RavenAlert.alert(Alert.AlertType.CONFIRMATION, question, buttons);
                alert.setTitle(viewName);
                // A dialog closed without an answer counts as Cancel.
                ButtonType answer = alert.showAndWait().orElse(cancel);
                // Choosing Yes and then cancelling or failing the save also stops here. Tabs are
                // only cleared after every table has been handled, so stopping leaves all of them
                // open.
                if (answer == cancel || answer == yes && !showSaveTableFileChooserAndSave(table)) {
                    return false;
                }
            }
        }
        // Every tab is replaced, changed or not, by one new empty table.
        tabPane.getTabs().clear();
        addTab(new EventTable(resources), null);
        return true;
    }

    boolean save(EventTable table, Path file) {
        List<String> lines = new ArrayList<>(List.of(HEADER));
        List<EventDefinition> list = table.getSelectionList();
        // Row numbers are written from the list position, starting at 1. Reading skips them.
        for (int i = 0; i < list.size(); i++) {
            EventDefinition e = list.get(i);
            lines.add(String.join("\t", String.valueOf(i + 1), seconds(e.getMinTime()), seconds(e.getMaxTime()),
                    String.valueOf(e.getMinFreq()), String.valueOf(e.getMaxFreq()),
                    String.valueOf(e.getChannel() + 1), Objects.toString(e.getAnnotation(), "")));
        }
        try {
            Files.write(file, lines);
        } catch (IOException ex) {
            showError("table.write.error.0", file, ex);
            return false;
        }
        // The path is set and the table marked unchanged only after the write succeeds.
        table.path = file;
        table.modified = false;
        // The tab holding this table takes the file's name as its title.
        tabPane.getTabs().stream().filter(t -> t.getContent() == table)
                .forEach(t -> t.setText(file.getFileName().toString()));
        return true;
    }

    private void addTab(EventTable table, String title) {
        // A click that leaves a row selected makes that row the chart's active selection.
        table.setOnMouseClicked(e -> {
            EventDefinition row = table.getSelectionModel().getSelectedItem();
            if (row != null) {
                selectionManager.setActiveSelection(row);
            }
        });
        Tab tab = new Tab(title != null ? title
                : MessageFormat.format(resources.getString("table.tab.0"), tabPane.getTabs().size() + 1), table);
        tabPane.getTabs().add(tab);
        tabPane.getSelectionModel().select(tab);
    }

    private void addRows(ObservableList<EventDefinition> list, List<EventDefinition> rows) {
        // Because equality is identity, the undo removes exactly the added objects, wherever they
        // have moved in the list.
        Set<EventDefinition> added = new HashSet<>(rows);
        Runnable redo = () -> list.addAll(rows);
        redo.run();
        Application.getUndoManager().addEdit(() -> list.removeIf(added::contains), redo);
    }

    private void showError(String key, Object file, Exception ex) {
        LOG.error("Could not read or write table {}", file, ex);
        RavenAlert.error(resources.getString("error"), MessageFormat.format(resources.getString(key), file))
                .showAndWait();
    }

    private static void rememberDir(File file) {
        // The absolute path is used, so a relative file name still has a parent directory.
        LAST_DIR.setValue(file.getAbsoluteFile().getParent());
        Application.getPreferenceManager().storePreference(LAST_DIR);
    }

    private static String seconds(long nanos) {
        // Treats nanoseconds as a 9-digit fraction: 1,500,000,000 ns gives "1.5" and 0 gives "0".
        return BigDecimal.valueOf(nanos, 9).stripTrailingZeros().toPlainString();
    }

    private static long nanos(String seconds) {
        // "1.5" gives 1,500,000,000 ns. longValue drops any digits past the nanosecond, so
        // "0.0000000015" gives 1.
        return new BigDecimal(seconds).movePointRight(9).longValue();
    }
}
