/*
 * Checks that unticking a toolbar's check menu item in the shared dock both hides the toolbar and
 * takes it out of layout, so it leaves no empty room behind.
 */
package edu.nornedor.raven.core.toolbars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import edu.nornedor.raven.core.TestSupport;

import javafx.scene.control.CheckMenuItem;

import org.junit.jupiter.api.Test;

class ToolbarDockTest {

    @Test
    void menuItemHidesToolbarAndItsRoom() throws Exception {
        TestSupport.startFx();
        TestSupport.onFx(() -> {
            ToolbarDock dock = ToolbarDock.getInstance();
            DockableToolbar toolbar = new DockableToolbar("x");
            dock.add(toolbar, true);
            try {
                // The menu item is looked up by the toolbar's index among the dock's children, so
                // menu items must follow the order of the children.
                CheckMenuItem item = (CheckMenuItem) dock.getMenuItems().get(dock.getChildren().indexOf(toolbar));
                assertEquals("x", item.getText());
                item.setSelected(false);
                assertFalse(toolbar.isVisible() || toolbar.isManaged());
            } finally {
                // The toolbar is removed even when an assertion fails, so the dock instance is
                // left as the test found it.
                dock.getChildren().remove(toolbar);
            }
            return null;
        });
    }
}
