package edu.nornedor.ornith.raven.app.ltsa;

import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.nornedor.ornith.raven.cal.CalendarController;
import edu.nornedor.ornith.raven.prefs.BooleanPreference;
import edu.nornedor.ornith.raven.resource.ResourceManager;
import edu.nornedor.raven.core.ui.RavenIcons;
import edu.nornedor.raven.core.utils.ScreenUtils;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LtsaApp extends Application {
    private static LtsaApp instance;
    private static Stage stgLtsaPrimary = null;

    private LtsaController ltsaController;

    /**
     * Not final: it is assigned in main before launch, so it is set by the time init, start and
     * stop run.
     */
    private static Logger LOG;
    private Scene scene;

    @Override
    public void init() throws IOException {
        // Preloader progress runs 0.1, 0.3, 0.5, 0.8 and 1.0. The preloader class is chosen in
        // main.
        notifyPreloader(new Preloader.ProgressNotification(0.1));
        //set application product
        final Injector injector = Guice.createInjector(new LtsaModule());
        // Getting this instance sets up the application product. It has to happen before the
        // static Application accessors used below.
        injector.getInstance(edu.nornedor.ornith.raven.product.Application.class);

        // Closing the last window does not end the JavaFX runtime, so the close request handler in
        // start decides whether the app exits.
        Platform.setImplicitExit(false);

        notifyPreloader(new Preloader.ProgressNotification(0.3));
        // check to see if we need to copy over the root /data to user home folder
        ResourceManager resourceManager = edu.nornedor.ornith.raven.product.Application.getResourceManager();
        Path dataDirectory = resourceManager.getRavenDataDir();
        LOG.info("Data Directory Path : {}", dataDirectory.toAbsolutePath());

        // TODO Maybe we don't need to overwrite props and s directories
        resourceManager.deployResources(true);

        // ensure expedition folder exists
        resourceManager.createResourceFolder(ResourceManager.ResourceFolder.Ltsa);

        notifyPreloader(new Preloader.ProgressNotification(0.5));
        // register preset types
        edu.nornedor.ornith.raven.product.Application.getPresetManager().registerPresetType(new LtsaViewPresetType());
        edu.nornedor.ornith.raven.product.Application.getPresetManager().registerPresetType(new LtsaParamsPresetType());

        // load the UI
        notifyPreloader(new Preloader.ProgressNotification(0.8));
        // Set before the FXML loads, so the UI built below uses the active language's locale.
        Locale.setDefault(edu.nornedor.ornith.raven.product.Application.getLanguageManager().getActiveLocale());
        ResourceBundle bundle = edu.nornedor.ornith.raven.product.Application.getLanguageManager()
                .getResourceBundle("LTSA");
        FXMLLoader loader = new FXMLLoader(LtsaApp.class.getResource("LtsaApp.fxml"), bundle);

        Parent root = loader.load();
        // Initial size only. ScreenUtils adjusts it after the stage is shown.
        scene = new Scene(root, 1600, 1000);
        scene.getStylesheets().add(StyleUtils.getRavenCss().toExternalForm()); // TODO maybe named accelerators should move as well for aesthetic reasons, but without stage reference they cannot be added
        ltsaController = loader.getController();
        notifyPreloader(new Preloader.ProgressNotification(1.0));
    }

    @Override
    public void start(Stage primaryStage) {

        primaryStage.setTitle(appNameVersion());
        primaryStage.setScene(scene);
        LtsaApp.stgLtsaPrimary = primaryStage;
        ltsaController.setStage(stgLtsaPrimary);
        ltsaController.initializeAccelerators(stgLtsaPrimary);

        // Consuming the event keeps the window open. This happens when the user declines the
        // confirmation or cancels saving. Because of the short-circuit, the wave view selections
        // are not offered if the table prompt is cancelled.
        stgLtsaPrimary.setOnCloseRequest(e -> {
            LOG.info("Stage is about to close by x button");
            boolean answer = ltsaController.showCloseConfirmationDialog();
            if (answer) {
                boolean cancelled = ! ltsaController.offerToSaveAndRemoveAllEventTables(false)
                        || ! ltsaController.saveAndClearWaveViewSelections(false);
                if(! cancelled) {
                    ltsaController.closeAndExit();
                } else {
                    LOG.info("user cancelled the saving the tables, don't exit the app");
                    e.consume();
                }
            } else {
                e.consume();
            }
        });

        stgLtsaPrimary.getIcons().add(RavenIcons.getBlue());
        stgLtsaPrimary.show();
        ScreenUtils.adjustStageSizeAndPosition(stgLtsaPrimary);
        // Arguments are handled only once the stage is shown and sized.
        ltsaController.handleArguments(getParameters());

        if (((BooleanPreference) edu.nornedor.ornith.raven.product.Application.getPreferenceManager()
                .getPreference("updates.checkAtStartup"))
                .getValue()) {
            try {
                // The try covers only the scheduling. The check itself runs later on the FX
                // thread, where the default handler set in main logs any uncaught exception.
                Platform.runLater(() -> edu.nornedor.ornith.raven.product.Application.checkForUpdates(true));
            } catch (Throwable e) {  // don't want update exception to prevent app from starting up
                LOG.error("Error while checking for updates.", e);
            }
        }
    }

    /**
     * @return The name + version of the application, separated by a space.
     */
    public static String appNameVersion() {
        String name = edu.nornedor.ornith.raven.product.Application.getProduct().getAppName();
        String version = edu.nornedor.ornith.raven.product.Application.getVersion().toString();
        return name + " " + version;
    }

    /**
     * @param args the command line arguments, passed on to the controller
     *        once the stage is shown.
     */
    public static void main(String[] args) {
        // Set before launch so the Linux folder names are in place before init deploys resources.
        if (System.getProperty("os.name").toLowerCase(Locale.US).contains("linux")) {
            System.setProperty("raven.wb.folder", "RavenWorkbench");
            System.setProperty("raven.app.folder", "RavenExpedition");
        }
        LOG = LoggerFactory.getLogger(LtsaApp.class);

        Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> LOG.error("Uncaught Exception: ", e));
        System.setProperty("javafx.preloader", LtsaSplash.class.getName());
        launch(args);
    }

    @Override
    public void stop() {
        System.out.println("stop is called");
        CalendarController.close();
        // Closes the calendar first, then exits through Application.exit with status 0.
        edu.nornedor.ornith.raven.product.Application.exit(0);
    }

    /**
     * For a singleton pattern of LtsaApp.
     *
     * @return The one and only instance of LtsaApp created thus far.
     *         If none, one is created.
     */
    public static LtsaApp getInstance() {
        if(instance == null) {
            instance = new LtsaApp();
        }
        return instance;
    }

    /**
     * @return The main Stage of the application.
     */
    public Stage getPrimaryStage() {
        // Static, set in start. It is null until start has run, whichever instance is asked.
        return stgLtsaPrimary;
    }
}
