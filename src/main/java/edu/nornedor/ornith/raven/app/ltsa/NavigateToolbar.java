/*
 * Holds the one toolbar of navigation actions, made on the first getInstance call and titled from
 * the LTSA bundle in the active language.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.toolbars.DockableToolbar;

/**
 * The toolbar of the navigation actions.
 */
public final class NavigateToolbar extends DockableToolbar {
    private static NavigateToolbar instance;

    private NavigateToolbar() {
        // Reads Application's language manager, so the first getInstance has to come after
        // Application is built.
        super(Application.getLanguageManager().getResourceBundle("LTSA").getString("navigate.toolbar"));
    }

    /** @return the one instance */
    public static NavigateToolbar getInstance() {
        if (instance == null) {
            instance = new NavigateToolbar();
        }
        return instance;
    }
}
