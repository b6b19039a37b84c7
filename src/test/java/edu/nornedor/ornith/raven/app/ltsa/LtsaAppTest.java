/*
 * Starts the LTSA application under TestFX on a registered primary stage and checks the window it
 * builds: the title prefix, the order of the top-level menus, one File item, and the titles of the
 * docked toolbars in order. It then collapses the side panel, narrows and widens the window, and
 * reopens the panel. Finally it checks that the horizontal split divider comes back within 0.01 of
 * where it started.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.TestSupport;
import edu.nornedor.raven.core.toolbars.ToolbarDock;

import java.lang.reflect.Field;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as LtsaApp does and checks the main window.
 */
class LtsaAppTest {

    @Test
    void startShowsMenusAndToolbars() throws Exception {
        // Writes the static LOG field of LtsaApp by reflection, with null as the target because
        // the field is static, so that it holds a logger before setupApplication starts the app.
        Field log = LtsaApp.class.getDeclaredField("LOG");
        log.setAccessible(true);
        log.set(null, LoggerFactory.getLogger(LtsaApp.class));
        Stage stage = FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(LtsaApp.class);
        // An empty callable sent through onFx waits until the FX thread has run everything queued
        // before it, so the stage is fully built before the test reads it.
        TestSupport.onFx(() -> null);

        assertTrue(stage.getTitle().startsWith("Raven Expedition "));
        MenuBar bar = (MenuBar) stage.getScene().getRoot().lookup(".menu-bar");
        List<String> menus = bar.getMenus().stream().map(m -> m.getText()).toList();
        assertEquals(List.of("File", "Edit", "View", "Navigate", "Help"), menus);
        assertTrue(bar.getMenus().get(0).getItems().stream().anyMatch(i -> "New LTSA...".equals(i.getText())));
        // Each dock child is cast to ToolBar and then to DockableToolbar, so a child of any other
        // type fails the test with a ClassCastException.
        List<String> toolbars = ToolbarDock.getInstance().getChildrenUnmodifiable().stream()
                .map(n -> ((ToolBar) n)).map(t -> ((edu.nornedor.raven.core.toolbars.DockableToolbar) t).getTitle())
                .toList();
        assertEquals(List.of("Navigate", "Jump to Time", "Spectrogram"), toolbars);

        // collapse the side panel, resize the window, restore: the panel comes back to its width
        SplitPane split = (SplitPane) stage.getScene().getRoot().lookup("#splitPaneH");
        Button side = (Button) stage.getScene().getRoot().lookup("#btnSidePanel");
        // Divider positions are fractions of the pane width from 0 to 1; this one is taken while
        // the panel is open.
        double open = split.getDividerPositions()[0];
        TestSupport.onFx(() -> {
            side.fire();
            return null;
        });
        // Waits a fixed 600 ms after firing, not only for queued FX events, before the window is
        // resized.
        Thread.sleep(600);
        // The window is narrowed by 100 and then widened by 100, so it ends at its first width;
        // waitForFxEvents after each step lets the layout run.
        for (double dw : new double[] {-100, 100}) {
            TestSupport.onFx(() -> {
                stage.setWidth(stage.getWidth() + dw);
                return null;
            });
            WaitForAsyncUtils.waitForFxEvents();
        }
        TestSupport.onFx(() -> {
            side.fire();
            return null;
        });
        Thread.sleep(600);
        assertEquals(open, split.getDividerPositions()[0], 0.01);
    }
}
