package edu.nornedor.raven.core.toolbars;

import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;

/**
 * A toolbar with a title, shown in the {@link ToolbarDock}.
 */
public class DockableToolbar extends ToolBar {
    private final String title;

    /** @param title the name shown in the toolbars menu */
    public DockableToolbar(String title) {
        this.title = title;
    }

    /** @return the toolbar's title */
    public String getTitle() {
        return title;
    }

    /** Appends a control. */
    public void addControl(Node n) {
        getItems().add(n);
    }

    /** Appends a separator. */
    public void addSeparator() {
        getItems().add(new Separator());
    }
}
