/*
 * Tests the event tables behind EventTabPaneController, wired to a fresh GramChart in setUp. The
 * tests cover saving and reopening a table, adding and deleting rows with undo and redo,
 * annotation keys, generating selections over the chart extent, and cancelling the save offer.
 * Most steps run on the FX thread through onFx or fx, while key presses go to keyPressed as built
 * events.
 */
package edu.nornedor.raven.core.table;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.ui.GenerateSelectionsDialog;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventTablesTest {
    private static final Instant REF = Instant.parse("2024-01-01T00:00:00Z");
    /**
     * One second in nanoseconds.
     */
    private static final long NS = 1_000_000_000L;
    private ResourceBundle bundle;
    private GramChart chart;
    private EventTabPaneController ctrl;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.startFx();
        bundle = Application.getLanguageManager().getResourceBundle("raven-core");
        ctrl = TestSupport.onFx(() -> {
            chart = new GramChart();
            chart.setReferenceTime(REF);
            chart.setGeometry(100, NS, 1000.0);
            EventTabPaneController c = (EventTabPaneController)
                    new ComponentProvider(EventTabPaneController.getFXML(), bundle).getController();
            c.postInit(chart.getSelectionManager());
            chart.getSelectionManager().addCurrentSelectionListListener(c);
            return c;
        });
    }

    private static EventDefinition event(long sec, String annotation) {
        // The event runs from sec s plus 123 ns to 2·sec s, from 10.5 to 400 Hz; the odd 123 ns
        // and 10.5 Hz make any loss of precision show.
        return new EventDefinition(REF, sec * NS + 123, sec * 2 * NS, 10.5, 400, 1, annotation);
    }

    private static void fx(Runnable r) throws Exception {
        TestSupport.onFx(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Sends a KEY_PRESSED event with no modifiers straight to the controller.
     */
    private void press(KeyCode code) throws Exception {
        fx(() -> ctrl.keyPressed(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
    }

    @Test
    void saveThenOpenGivesSameRows(@TempDir Path dir) throws Exception {
        List<EventDefinition> rows = List.of(event(3, "call"), event(7, null));
        EventTable opened = TestSupport.onFx(() -> {
            // Loads the rows as the current selection list, then saves and reopens the table
            // within the same FX call.
            ctrl.currentSelectionListChanged(rows);
            ctrl.save(ctrl.getCurrentTable(), dir.resolve("t.txt"));
            ctrl.openTable(dir.resolve("t.txt").toFile(), false);
            return ctrl.getCurrentTable();
        });
        // The rows are compared as Gson JSON text, so every field must survive the text file.
        assertEquals(RavenGson.getGson().toJson(rows), RavenGson.getGson().toJson(opened.getSelectionList()));
    }

    @Test
    void addDeleteUndoRedo() throws Exception {
        EventDefinition e = event(1, null);
        List<EventDefinition> list = TestSupport.onFx(() -> {
            // The same event is made active twice, and the list still holds it once.
            ctrl.activeSelectionChanged(e);
            ctrl.activeSelectionChanged(e);
            ctrl.getCurrentTable().getSelectionModel().select(0);
            return ctrl.getCurrentTable().getSelectionList();
        });
        assertEquals(List.of(e), list);
        // DELETE removes the selected row; the first undo restores it, the second undoes the add,
        // and redo adds the same instance back.
        press(KeyCode.DELETE);
        assertTrue(list.isEmpty());
        fx(Application.getUndoManager()::undo);
        assertSame(e, list.get(0));
        fx(Application.getUndoManager()::undo);
        assertTrue(list.isEmpty());
        fx(Application.getUndoManager()::redo);
        assertSame(e, list.get(0));
    }

    @Test
    void annotationKeyWritesOnlyInAnnotationMode() throws Exception {
        EventDefinition e = event(1, null);
        // The keymap preference is JSON text mapping key A to the annotation song.
        Application.getPreferenceManager().createPrivateStringPreference("annotation.keymap", "")
                .setValue("{\"A\":\"song\"}");
        fx(() -> {
            // The event at 5 s is added and selected as row 0; then e becomes the active
            // selection, which is the event the key acts on.
            ctrl.activeSelectionChanged(event(5, null));
            ctrl.getCurrentTable().getSelectionModel().select(0);
            ctrl.activeSelectionChanged(e);
        });
        press(KeyCode.A);
        assertNull(e.getAnnotation());
        // Annotation mode is switched on from the test thread, not through fx.
        ctrl.setAnnotationMode(true);
        press(KeyCode.A);
        assertEquals("song", e.getAnnotation());
    }

    @Test
    void generatedSelectionsCoverTheExtent() throws Exception {
        List<EventDefinition> list = TestSupport.onFx(() -> {
            GenerateSelectionsDialog d = new GenerateSelectionsDialog(bundle, chart.getSelectionManager(), ctrl);
            // Field 0 takes the selection length and field 1 the step; with only the first field
            // filled, OK stays disabled.
            TextField[] fields = d.getDialogPane().lookupAll(".text-field").toArray(new TextField[0]);
            Button ok = (Button) d.getDialogPane().lookupButton(d.getDialogPane().getButtonTypes().get(0));
            fields[0].setText("40");
            assertTrue(ok.isDisabled());
            fields[1].setText("30");
            d.show();
            ok.fire();
            return ctrl.getCurrentTable().getSelectionList();
        });
        // A 40 s length and a 30 s step over the 100 s extent give starts at 0, 30, 60 and 90 s;
        // the fourth selection is cut at 100 s, and every selection reaches the 1000 Hz top.
        assertEquals(List.of(4, 40 * NS, 60 * NS, 100 * NS, 1000.0), List.of(list.size(), list.get(0).getMaxTime(),
                list.get(2).getMinTime(), list.get(3).getMaxTime(), list.get(3).getMaxFreq()));
    }

    @Test
    void cancelledSaveOfferKeepsTheTables() throws Exception {
        fx(() -> ctrl.activeSelectionChanged(event(1, null)));
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The test does not wait on this call; it reads the result only after the robot has
        // pressed Cancel in the dialog the call shows.
        Platform.runLater(() -> result.complete(ctrl.offerToSaveAndCloseAllTabs("LTSA", false)));
        WaitForAsyncUtils.waitForFxEvents();
        FxRobot robot = new FxRobot();
        // Finds the Cancel button by its text from the language bundle.
        robot.clickOn(robot.lookup((Button b) -> bundle.getString("cancel").equals(b.getText())).queryButton());
        // Cancelling returns false and leaves the table with its one row.
        assertFalse(result.get(5, TimeUnit.SECONDS));
        assertEquals(1, ctrl.getCurrentTable().getSelectionList().size());
    }
}
