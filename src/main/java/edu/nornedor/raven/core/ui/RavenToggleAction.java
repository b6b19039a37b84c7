package edu.nornedor.raven.core.ui;

import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ToggleButton;

/**
 * An on/off action: a check menu item and a toggle button sharing one state; the handler runs after the
 * state changed.
 */
public class RavenToggleAction extends RavenAction {
    private final ToggleButton toggle;

    /**
     * @param title text of the menu item
     * @param icon graphic of the toggle button
     */
    public RavenToggleAction(String title, Node icon) {
        this(title, new CheckMenuItem(title), new ToggleButton(null, icon));
    }

    private RavenToggleAction(String title, CheckMenuItem item, ToggleButton toggle) {
        super(title, item, toggle);
        this.toggle = toggle;
        item.selectedProperty().bindBidirectional(toggle.selectedProperty());
    }

    /** Sets the state without running the handler. */
    public void setSelected(boolean selected) {
        toggle.setSelected(selected);
    }

    /** @return whether the action is on */
    public boolean getSelected() {
        return toggle.isSelected();
    }
}
