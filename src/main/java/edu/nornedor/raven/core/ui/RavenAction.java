package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.toolbars.DockableToolbar;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCombination;

/**
 * A user command shown both as a menu item and as a toolbar button, which run the same handler.
 */
public class RavenAction {
    private final String title;
    private final MenuItem menuItem;
    private final ButtonBase button;

    /**
     * @param title text of the menu item (and of the button when asked)
     * @param icon graphic of the toolbar button, or null
     */
    public RavenAction(String title, Node icon) {
        this(title, new MenuItem(title), new Button(null, icon));
    }

    /** Makes an action from the given menu item and toolbar button (for subclasses). */
    protected RavenAction(String title, MenuItem menuItem, ButtonBase button) {
        this.title = title;
        this.menuItem = menuItem;
        this.button = button;
    }

    /** Sets the handler run by the menu item and by the button. */
    public void setOnAction(EventHandler<ActionEvent> handler) {
        menuItem.setOnAction(handler);
        button.setOnAction(handler);
    }

    /** Sets the menu item's shortcut. */
    public void setAccelerator(KeyCombination accelerator) {
        menuItem.setAccelerator(accelerator);
    }

    /** @return the shortcut, or null */
    public KeyCombination getAccelerator() {
        return menuItem.getAccelerator();
    }

    /** Sets the toolbar button's tooltip. */
    public void setDescription(String tooltip) {
        button.setTooltip(new Tooltip(tooltip));
    }

    /** @return the title */
    public String getTitle() {
        return title;
    }

    /** @return the menu item */
    public MenuItem getMenuItem() {
        return menuItem;
    }

    /** @return the toolbar button */
    public Node getToolbarItem() {
        return button;
    }

    /** Shows the title on the toolbar button beside the icon. */
    public void setShowToolbarButtonText() {
        button.setText(title);
    }

    /** Adds the actions' menu items to the menu; null entries become separators. */
    public static void populateMenu(List<? extends RavenAction> actions, Menu menu) {
        for (RavenAction a : actions) {
            menu.getItems().add(a == null ? new SeparatorMenuItem() : a.getMenuItem());
        }
    }

    /** Adds the actions' buttons to the toolbar; null entries become separators. */
    public static void populateToolbar(List<? extends RavenAction> actions, DockableToolbar toolbar) {
        for (RavenAction a : actions) {
            if (a == null) {
                toolbar.addSeparator();
            } else {
                toolbar.addControl(a.getToolbarItem());
            }
        }
    }
}
