package edu.nornedor.raven.core.toolbars;

import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.FlowPane;

/**
 * The one row of toolbars below the menu bar; each toolbar can be shown or hidden.
 */
public final class ToolbarDock extends FlowPane {
    private static ToolbarDock instance;

    private ToolbarDock() {
    }

    /** @return the one dock */
    public static ToolbarDock getInstance() {
        if (instance == null) {
            instance = new ToolbarDock();
        }
        return instance;
    }

    /**
     * Adds a toolbar; a hidden toolbar takes no room.
     *
     * @param t the toolbar
     * @param visible whether it is shown at first
     */
    public void add(DockableToolbar t, boolean visible) {
        t.managedProperty().bind(t.visibleProperty());
        t.setVisible(visible);
        getChildren().add(t);
    }

    /** @return a check item per toolbar, titled with its title, that shows or hides it */
    public List<MenuItem> getMenuItems() {
        return getChildren().stream().map(n -> {
            DockableToolbar t = (DockableToolbar) n;
            CheckMenuItem item = new CheckMenuItem(t.getTitle());
            item.selectedProperty().bindBidirectional(t.visibleProperty());
            return (MenuItem) item;
        }).toList();
    }
}
