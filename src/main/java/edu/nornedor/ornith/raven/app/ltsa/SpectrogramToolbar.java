/*
 * Holds the one toolbar of spectrogram display actions, made on the first getInstance call and
 * titled from the LTSA bundle in the active language.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.toolbars.DockableToolbar;

/**
 * The toolbar of the spectrogram display actions.
 */
public final class SpectrogramToolbar extends DockableToolbar {
    private static SpectrogramToolbar instance;

    private SpectrogramToolbar() {
        // Reads Application's language manager, so the first getInstance has to come after
        // Application is built.
        super(Application.getLanguageManager().getResourceBundle("LTSA").getString("spectrogram.toolbar"));
    }

    /** @return the one instance */
    public static SpectrogramToolbar getInstance() {
        if (instance == null) {
            instance = new SpectrogramToolbar();
        }
        return instance;
    }
}
