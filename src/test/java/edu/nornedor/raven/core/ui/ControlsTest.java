/*
 * Runs two UI helpers on the FX thread. One is a toggle action whose menu item and toolbar button
 * share one selected state and whose handler runs after that state changes. The other is a text
 * filter that lets only digits through.
 */
package edu.nornedor.raven.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.TestSupport;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControlsTest {

    @BeforeAll
    static void start() throws Exception {
        TestSupport.startFx();
    }

    @Test
    void toggleActionKeepsMenuAndButtonInStepAndRunsHandlerAfterChange() throws Exception {
        TestSupport.onFx(() -> {
            RavenToggleAction action = new RavenToggleAction("t", null);
            CheckMenuItem item = (CheckMenuItem) action.getMenuItem();
            List<Boolean> seen = new ArrayList<>();
            // The handler records the action's selection at the moment it runs, which shows
            // whether the state had already changed by then.
            action.setOnAction(e -> seen.add(action.getSelected()));
            ((ToggleButton) action.getToolbarItem()).fire();
            assertTrue(item.isSelected());
            item.setSelected(false);
            // The item is deselected before it fires, so the handler should see false and the
            // button should follow the item.
            item.fire();
            assertFalse(((ToggleButton) action.getToolbarItem()).isSelected());
            // There is one entry per firing, in order: true from the button, then false from the
            // menu item.
            assertEquals(List.of(true, false), seen);
            return null;
        });
    }

    @Test
    void positiveIntegerFilterRefusesNonDigits() throws Exception {
        TestSupport.onFx(() -> {
            TextField field = new TextField();
            TextFieldUtils.addPositiveIntegerFilter(field);
            field.setText("42");
            field.appendText("a");
            // Both the appended letter and the leading minus sign are refused, so the text stays
            // "42".
            field.replaceText(0, 0, "-");
            assertEquals("42", field.getText());
            return null;
        });
    }
}
