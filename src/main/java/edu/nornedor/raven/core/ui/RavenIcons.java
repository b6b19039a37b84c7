package edu.nornedor.raven.core.ui;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Images of the program drawn in code.
 */
public final class RavenIcons {
    private static Image blue;

    private RavenIcons() {
    }

    /** @return the application icon: a blue square */
    public static synchronized Image getBlue() {
        if (blue == null) {
            WritableImage image = new WritableImage(64, 64);
            PixelWriter writer = image.getPixelWriter();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    writer.setColor(x, y, Color.ROYALBLUE);
                }
            }
            blue = image;
        }
        return blue;
    }
}
