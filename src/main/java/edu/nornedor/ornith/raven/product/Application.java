package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.lang.LanguageManager;
import edu.nornedor.ornith.raven.prefs.PreferenceManager;
import edu.nornedor.ornith.raven.preset.PresetManager;
import edu.nornedor.ornith.raven.resource.ResourceManager;
import edu.nornedor.ornith.raven.undo.UndoManager;
import edu.nornedor.raven.core.utils.RavenAlert;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The running application: its identity and managers, reached through static members. */
public class Application {
    private static final Logger LOG = LoggerFactory.getLogger(Application.class);
    private static Application instance;
    private final ApplicationIdentity identity;
    private final ResourceManager resourceManager = new ResourceManager();
    private final PreferenceManager preferenceManager;
    private final LanguageManager languageManager;
    private final PresetManager presetManager = new PresetManager();
    private final UndoManager undoManager = new UndoManager();

    /** Makes the application, which becomes the one instance, and its managers. */
    @Inject
    public Application(ApplicationIdentity identity) {
        this.identity = identity;
        instance = this;
        preferenceManager = new PreferenceManager(resourceManager.getRavenDataDir().resolve("preferences.properties"));
        languageManager = new LanguageManager(preferenceManager);
    }

    /** The resource manager. */
    public static ResourceManager getResourceManager() {
        return instance.resourceManager;
    }

    /** The preference manager. */
    public static PreferenceManager getPreferenceManager() {
        return instance.preferenceManager;
    }

    /** The language manager. */
    public static LanguageManager getLanguageManager() {
        return instance.languageManager;
    }

    /** The preset manager. */
    public static PresetManager getPresetManager() {
        return instance.presetManager;
    }

    /** The undo manager. */
    public static UndoManager getUndoManager() {
        return instance.undoManager;
    }

    /** The product. */
    public static Product getProduct() {
        return instance.identity.getProduct();
    }

    /** The version. */
    public static Runtime.Version getVersion() {
        return instance.identity.getVersion();
    }

    /** The application icon. */
    public static Image getIcon() {
        return instance.identity.getAppIcon();
    }

    /** The address of the maker's web page. */
    public static String getURLString() {
        return instance.identity.getURLString();
    }

    /** Stores the preferences and ends the program with that status. */
    public static void exit(int status) {
        instance.preferenceManager.storePreferences();
        Platform.exit();
        System.exit(status);
    }

    /** Tells the user whether updates.url names a newer version; at start-up only if it does. */
    public static void checkForUpdates(boolean atStartup) {
        ResourceBundle rb = getLanguageManager().getResourceBundle("raven-core");
        String title = rb.getString("update.title");
        try {
            Runtime.Version newer = findNewerVersion();
            if (newer != null) {
                RavenAlert.info(title, MessageFormat.format(rb.getString("update.available.0.1"), newer,
                        getURLString())).showAndWait();
            } else if (!atStartup) {
                RavenAlert.info(title, MessageFormat.format(rb.getString("update.latest.0"), getVersion())).showAndWait();
            }
        } catch (IOException | RuntimeException e) {
            LOG.error("Error while checking for updates.", e);
            if (!atStartup) {
                RavenAlert.error(title, rb.getString("update.failed") + "\n" + e.getLocalizedMessage()).showAndWait();
            }
        }
    }

    /** The version at the update address when newer than this one, else null. */
    static Runtime.Version findNewerVersion() throws IOException {
        Properties latest = new Properties();
        try (InputStream in = new URL(getPreferenceManager().getPreference("updates.url").getValue().toString())
                .openStream()) {
            latest.load(in);
        }
        Runtime.Version version = Runtime.Version.parse(latest.getProperty("version"));
        return version.compareToIgnoreOptional(getVersion()) > 0 ? version : null;
    }
}
