package edu.nornedor.raven.core.ui;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/** Images of the program drawn in code. */
public final class RavenIcons {
    private static final WritableImage BLUE = new WritableImage(64, 64);

    static {
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                BLUE.getPixelWriter().setColor(x, y, Color.ROYALBLUE);
            }
        }
    }

    private RavenIcons() {
    }

    /** The application icon: a blue square. */
    public static Image getBlue() {
        return BLUE;
    }
}
