/*
 * Drives the main window of an LTSA viewer: it builds the menus and toolbars, hosts the LTSA
 * chart, the event-table pane and a side panel showing signal details and a file tree. It also
 * runs each workflow that fills the chart. A new LTSA comes from a directory (a
 * SignalSourceBuilder task, then a signal-and-parameters dialog, then generateLTSA), from a saved
 * signal file, or from the calendar dialog. A saved LTSA is opened by a version check or
 * migration, then a load task whose result is pushed into the chart. Saves and exports run as
 * background Tasks behind progress dialogs. State shared across these paths is the inherited
 * signal-source property, whose listener refreshes the side panel, plus the ltsaModified and
 * signalModified flags and the running save task, which together gate every close, open and quit.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.cal.CalendarController;
import edu.nornedor.ornith.raven.cal.CalendarDialog;
import edu.nornedor.ornith.raven.prefs.BooleanPreference;
import edu.nornedor.ornith.raven.prefs.BoundedIntegerPreference;
import edu.nornedor.ornith.raven.prefs.DoublePreference;
import edu.nornedor.ornith.raven.prefs.PreferenceDialog;
import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.annotation.AnnotationKeymapDialog;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.SignalSourceResult;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.FrequencyAxis;
import edu.nornedor.raven.core.chart.InstantAxis;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.colormap.ColorMapID;
import edu.nornedor.raven.core.colormap.ColorMapListCell;
import edu.nornedor.raven.core.colormap.ColorMapProvider;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.data.SpectrumCalibration;
import edu.nornedor.raven.core.exception.DataVersionException;
import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.table.EventTabPaneController;
import edu.nornedor.raven.core.toolbars.ToolbarDock;
import edu.nornedor.raven.core.ui.AboutDialog;
import edu.nornedor.raven.core.ui.CalibrationDialog;
import edu.nornedor.raven.core.ui.GenerateSelectionsDialog;
import edu.nornedor.raven.core.ui.ProgressDialogWithCancel;
import edu.nornedor.raven.core.ui.RavenAction;
import edu.nornedor.raven.core.ui.RavenProgressDialog;
import edu.nornedor.raven.core.ui.RavenToggleAction;
import edu.nornedor.raven.core.ui.RecentPathList;
import edu.nornedor.raven.core.ui.SignalInfoPanel;
import edu.nornedor.raven.core.ui.SliderTextControl;
import edu.nornedor.raven.core.utils.DaemonThreadFactory;
import edu.nornedor.raven.core.utils.FXUtils;
import edu.nornedor.raven.core.utils.ParseUtils;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.RavenFileUtils;
import edu.nornedor.raven.core.utils.StyleUtils;
import edu.nornedor.raven.core.view.LTSAChartWindow;
import edu.nornedor.raven.core.view.LTSAData;
import edu.nornedor.raven.core.view.LTSADataV2;
import edu.nornedor.raven.core.view.LtsaParams;
import edu.nornedor.raven.core.view.SignalViewController;
import edu.nornedor.raven.core.view.WaveViewController;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.Notifications;
import org.controlsfx.dialog.ProgressDialog;
import org.kordamp.ikonli.bootstrapicons.BootstrapIcons;
import org.kordamp.ikonli.coreui.CoreUiFree;
import org.kordamp.ikonli.fontawesome5.FontAwesomeRegular;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;
import org.kordamp.ikonli.materialdesign2.MaterialDesignS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LtsaController holds and controls the main components of the application and the JavaFX UI components.
 */
public class LtsaController extends SignalViewController
        implements SignalFileListTree.SignalFileSelectedListener {

    private static final Logger LOG = LoggerFactory.getLogger(LtsaController.class);

    /**
     * key string to store and retrieve the list of items in the Recent-LTSA menu
     */
    private static final String RECENT_LTSA = "recent.ltsa";
    /**
     * key string to store and retrieve the list of items in the Recent-Signal menu
     */
    private static final String RECENT_SIGNAL = "recent.signal";
    /**
     * minimum zoom scale for double click on signal view
     */
    private static final double DOUBLE_CLICK_ZOOM_MIN = 2.5;
    /**
     * Wave-Spectrogram view window
     */
    private static Stage stgSpectrogram;

    /**
     * resource bundle for package.
     * use {@link #coreBundle} from /raven-core module for that property resources
     */
    static private ResourceBundle resourceBundle;

    /**
     * Injected by FXMLLoader through a matching fx:id; initChart puts the chart window's signal
     * pane in its center.
     */
    @FXML
    private BorderPane chartPane;
    /**
     * Its content is swapped for the TreeView of a newly built SignalFileListTree each time
     * updateFileListTree runs.
     */
    @FXML
    private TitledPane tPaneFileList;
    /**
     * Holds the SignalInfoPanel created in addSignalInfoPane; the panel is refreshed from the
     * signal-source listener.
     */
    @FXML
    private TitledPane tPaneSignalInfo;
    /**
     * The toolbar dock is inserted as its second child, and the drag handler is attached to it.
     */
    @FXML
    private VBox vBoxRoot;
    /**
     * Rotated to 180 degrees while the side panel is collapsed and back to 0 while it is open.
     */
    @FXML
    private Button btnSidePanel;
    
    /**
     * Built in code rather than injected; addColorMaps fills it and addRavenActions places it in
     * the spectrogram toolbar.
     */
    private final ComboBox<ColorMap> boxColor = new ComboBox<>();

    /**
     * Divider 0 position is the side panel's share of the width as a fraction from 0 to 1;
     * anything at or below 0.05 is treated as collapsed.
     */
    @FXML
    private SplitPane splitPaneH; // Side panel, signal view, scrollbar
    /**
     * initChart appends the event-table root as an extra item, so the tables sit below the chart.
     */
    @FXML
    private SplitPane splitPaneV; // Signal view, scrollbar, tables

    /**
     * Hosts the chart window's horizontal scrollbar in cell (0, 0).
     */
    @FXML
    private GridPane gridPaneH; // TODO: Rename these to scrollbarH and scrollbarV.
    /**
     * Hosts the chart window's vertical scrollbar in cell (0, 0).
     */
    @FXML
    private GridPane gridPaneV;

    /**
     * This label and the ten after it show the parameters of the current LTSA and are filled only
     * by updateLTSAInputParamsPane.
     */
    @FXML
    private Label labelTimeRes;
    @FXML
    private Label labelFreqRes;
    @FXML
    private Label labelAxis;
    @FXML
    private Label labelChannel;
    @FXML
    private Label labelWindowType;
    @FXML
    private Label labelWindowSize;
    @FXML
    private Label labelDftSize;
    @FXML
    private Label labelHopSize;
    @FXML
    private Label labelAvePerFrame;
    @FXML
    private Label labelTotalFrames;
    @FXML
    private Label labelBins;

    /**
     * The status-bar labels below are rewritten on every mouse move over the chart by
     * updateStatusBarOnMouseMove.
     */
    @FXML
    private Label lblXAxisValue;
    @FXML
    private Label lblXAxisName;
    @FXML
    private Label lblYAxisValue;
    @FXML
    private Label lblYAxisName;
    @FXML
    private Label lblFileStatus;

    // Menu bar
    @FXML
    private Menu menuFile;
    /**
     * Cleared and rebuilt from recentLtsa each time the File menu is about to show.
     */
    @FXML
    private Menu menuRecentLtsa;
    /**
     * Cleared and rebuilt from recentSignal each time the File menu is about to show.
     */
    @FXML
    private Menu menuRecentSignal;
    /**
     * Receives the Toolbars submenu and a separator at the top, then the view actions from
     * addRavenActions.
     */
    @FXML
    private Menu menuView;
    /**
     * Filled with the navigation actions; the same list also fills the navigation toolbar.
     */
    @FXML
    private Menu menuNavigate;
    /**
     * Filled with the edit actions, which appear only in this menu and not in any toolbar.
     */
    @FXML
    private Menu menuEdit;

    /**
     * Anchor for placement: the Open LTSA item is inserted directly after this separator.
     */
    @FXML
    private SeparatorMenuItem separatorOpen;
    /**
     * Anchor for placement: the Save LTSA item is inserted directly after this separator.
     */
    @FXML
    private SeparatorMenuItem separatorSave;

    /**
     * directory chooser to select a signal to build and LTSA with
     */
    private DirectoryChooser directoryChooser;
    /**
     * displays the LTSA
     */
    private LTSAChartWindow chartWindow;
    /**
     * app window stage
     */
    private Stage myStage;
    /**
     * controller for the WaveView in its own stage to be displayed when the user double clicks on the LTSA signal view
     */
    private WaveViewController waveViewController;
    /**
     * preference keys for the last directories and the color bar visibility
     */
    private static final String LAST_DIR = "new.ltsa.last.directory";
    /**
     * Each key names its own stored directory, so every chooser reopens in the folder it last
     * used, independent of the others.
     */
    private static final String LAST_SIGNAL_DIR = "ltsa.last.signal.directory";
    private static final String LAST_LTSA_DIR = "ltsa.last.ltsa.directory";
    private static final String LAST_CSV_DIR = "ltsa.last.ltsaToCSV.directory";
    private static final String LAST_PNG_DIR = "ltsa.last.ltsaToPNG.directory";
    private static final String LAST_TABLE_DIR = "ltsa.last.table.directory";
    private static final String LTSA_COLOR_BAR_VISIBLE = "ltsa.color.bar.visible";

    /**
     * last directories accessed by the directory and file choosers
     */
    private static final StringPreference lastDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_DIR, FileUtils.getUserDirectoryPath());
    /**
     * Static preferences are created when the class is loaded, so the application's preference
     * manager must be ready before this class is first used; each defaults to the user's home
     * directory.
     */
    private static final StringPreference lastSignalDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_SIGNAL_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastLTSADir = Application.getPreferenceManager().createPrivateStringPreference(LAST_LTSA_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastCSVDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_CSV_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastPNGDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_PNG_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastTableDir = Application.getPreferenceManager().createPrivateStringPreference(LAST_TABLE_DIR, FileUtils.getUserDirectoryPath());
    /**
     * Defaults to hidden; read once in initialize and written back whenever the colour-bar toggle
     * is used.
     */
    private static final BooleanPreference colorBarPref = Application.getPreferenceManager().createPrivateBooleanPreference(LTSA_COLOR_BAR_VISIBLE, false);

    /**
     * the panel displaying information about the input SignalSource
     */
    private SignalInfoPanel signalInfoPanel;

    /**
     * These choosers are created lazily on first use and then reused, so their title and extension
     * filter are set only once.
     */
    private FileChooser saveSignalChooser;
    private FileChooser openSignalFileChooser;
    private FileChooser exportLTSAToCSVChooser;
    private FileChooser exportLTSAToPNGChooser;
    /**
     * ltsaFileChooser to save LTSA .ravenltsa file.
     */
    private final FileChooser saveLTSAChooser = new FileChooser();
    /**
     * Created on the first Open LTSA and reused afterwards; its start folder comes from
     * lastLTSADir each time.
     */
    private FileChooser openLTSAFileChooser;
    /**
     * ltsaFileChooser to open a saved EventTable xls or CSV file
     */
    private FileChooser openTableChooser;
    /**
     * Kept in a field because runSignalTask reads the chosen LTSA parameters from it after
     * showSignalAndParamDialog returns.
     */
    private SetupSignalAndInputParamsDialog ltsaSignalAndInputDialog;

    /**
     * Read by the colour-map box handler, so a newly chosen map is inverted when this toggle is
     * on.
     */
    private RavenToggleAction invertAction;
    /**
     * Its selected state mirrors colorBarPref and the chart's colour-bar visibility.
     */
    private RavenToggleAction colorBarAction;

    /**
     * EventTabPaneController controls the set of TableView tabs
     */
    private EventTabPaneController eventTabPaneController;

    /**
     * Set true by generateLTSA and false after a successful open or save; with signalModified it
     * decides whether closing asks to save and which message is shown.
     */
    private boolean ltsaModified = false;
    /**
     * Set true once a signal is built or loaded and not yet saved; cleared by saveSignal and by
     * opening a saved LTSA.
     */
    private boolean signalModified = false;

    /**
     * Divider fraction to restore when the collapsed side panel is expanded again.
     */
    private double sidePanelPreviousWidth;
    /**
     * Created in initialize under the key LTSA_LAST_COLORMAP and updated whenever the user picks a
     * map in boxColor.
     */
    private StringPreference lastMap;
    /**
     * The "recent.items.size" preference must already be registered and be a
     * BoundedIntegerPreference, or this cast fails while the controller is built.
     */
    private final BoundedIntegerPreference recentSizePref = (BoundedIntegerPreference) 
            Application.getPreferenceManager().getPreference("recent.items.size");
    /**
     * Capacity is the preference value at construction time; entries are stored under the
     * RECENT_LTSA key.
     */
    private final RecentPathList recentLtsa = new RecentPathList(recentSizePref.getValue(), RECENT_LTSA);
    private final RecentPathList recentSignal = new RecentPathList(recentSizePref.getValue(), RECENT_SIGNAL);

    /**
     * Only the most recent save is tracked; onSaveLTSA, showCloseConfirmationDialog and
     * closeAndExit consult it so no second save or exit starts while it runs.
     */
    private Task<Void> saveLTSATask = null;

    /**
     * The three toolbars are shared singletons fetched through getInstance.
     */
    private final NavigateToolbar navigateToolbar = NavigateToolbar.getInstance();
    private final VisibleTimeToolbar visibleTimeToolbar = VisibleTimeToolbar.getInstance();
    private final SpectrogramToolbar spectrogramToolbar = SpectrogramToolbar.getInstance();
    private RavenToggleAction annotationModeAction;
    private RavenToggleAction panModeAction;

    /**
     * A fixed pool of one thread, so LTSA load tasks submitted by openLtsa run one after another,
     * never in parallel.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1, new DaemonThreadFactory("ltsa-controller"));

    /**
     * Initializes the SplitPane and Pane views, LTSA window, and the EventTabPaneController that contains the TableView tabs.
     *
     * @param location The location of the .fxml
     * @param resources The ResourceBundle matching the Locale
     */
    @SuppressWarnings("UseSpecificCatch")
    @FXML
    public void initialize(URL location, ResourceBundle resources) {
        // Sets the JVM default locale before any UI text is built, so MessageFormat and
        // DecimalFormat output later in this class follow the active language.
        Locale.setDefault(Application.getLanguageManager().getActiveLocale());
        // Stored in a static field, so every controller instance shares the bundle last passed to
        // initialize.
        resourceBundle = resources;

        // Order matters: initChart creates chartWindow and the event-table controller that
        // addRavenActions and addColorMaps reference in their handlers, and addRavenActions must
        // create invertAction and colorBarAction before they are used below.
        addSignalInfoPane();
        initChart();

        addRavenActions();
        addColorMaps();

        //---- Color Bar
        colorBarAction.setSelected(colorBarPref.getValue());
        // Both the toggle and the chart are set from the stored preference so they agree at
        // start-up.
        chartWindow.setColorBarVisible(colorBarPref.getValue());
        
        //---- Add Toolbars
        ToolbarDock instance = ToolbarDock.getInstance();
        // Index 1 places the dock as the second child of the root VBox; the three toolbars are
        // then added to it.
        vBoxRoot.getChildren().add(1, instance);
        instance.add(navigateToolbar, true);
        instance.add(visibleTimeToolbar, true);
        instance.add(spectrogramToolbar, true);

        // When the user edits date, start time or visible length, the chart zooms to that window;
        // a duration under one second is raised to one second, e.g. 500 ms gives toSeconds() of 0
        // and becomes 1 s.
        visibleTimeToolbar.setOnDateTimeChange(() -> {
            Duration dur = visibleTimeToolbar.getVisibleTime();
            LocalTime localTime = visibleTimeToolbar.getStartTime();
            if (dur.toSeconds() < 1) {
                dur = Duration.ofSeconds(1);
            }
            chartWindow.zoomToLocation(visibleTimeToolbar.getDate(), localTime, dur);
        });

        // Both inserts use index 0, so after them the Toolbars submenu is first and the separator
        // is second in the View menu.
        Menu toolbarMenu = new Menu(resourceBundle.getString("toolbars"));
        toolbarMenu.getItems().addAll(instance.getMenuItems());
        menuView.getItems().add(0, new SeparatorMenuItem());
        menuView.getItems().add(0, toolbarMenu);

        // The stored display name is looked up in ColorMapProvider and applied to both the box and
        // the chart, overriding the default that addColorMaps selected.
        lastMap = Application.getPreferenceManager().createPrivateStringPreference("LTSA_LAST_COLORMAP", ColorMapID.JET_BLACK.displayName);
        boxColor.getSelectionModel().select(ColorMapProvider.getColorMap(lastMap.getValue()));
        chartWindow.setColorMap(ColorMapProvider.getColorMap(lastMap.getValue()));

        // side panel collapse button
        btnSidePanel.setOnAction(event -> {
            // A position above 0.05 means the panel is open: remember it, then animate divider to
            // 0 and button to 180 over 400. Otherwise animate back to the remembered position and
            // rotation 0.
            double currentWidth = splitPaneH.getDividers().get(0).getPosition();
            if (currentWidth > 0.05) {
                sidePanelPreviousWidth = currentWidth;
                FXUtils.simpleValueAnimation(splitPaneH.getDividers().get(0).positionProperty(), 0, 400).playFromStart();
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 180.0, 400).playFromStart();

            } else {
                FXUtils.simpleValueAnimation(splitPaneH.getDividers().get(0).positionProperty(), sidePanelPreviousWidth, 400).playFromStart();
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 0.0, 400).playFromStart();

            }
        });

        // Keeps the button's rotation in step with the divider on every resize and refreshes the
        // remembered width while the panel is open.
        splitPaneH.widthProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.doubleValue() > 0 && splitPaneH.getDividers().get(0).getPosition() > 0.05) {
                sidePanelPreviousWidth = splitPaneH.getDividers().get(0).getPosition();
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 0.0, 400).playFromStart();
            } else {
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 180.0, 400).playFromStart();
            }
        });

        // Populate the recent items menus when they are opened.
        menuFile.setOnShowing(e -> populateRecentMenus());

        // The handler is not stored; it is built with the root node and this controller so it can
        // act on them.
        new ExpeditionDragHandler(vBoxRoot, this);
        // Default name for the save chooser; generateLTSA replaces it through setSaveFilename when
        // the parameters name an output file.
        saveLTSAChooser.setInitialFileName("ltsa.ravenltsa");
        saveLTSAChooser.setTitle(resourceBundle.getString("select.location.to.save.ltsa"));
        FileChooser.ExtensionFilter ltsaExtFilter = new FileChooser.ExtensionFilter("Raven LTSA File", "*.ravenltsa");
        saveLTSAChooser.getExtensionFilters().add(ltsaExtFilter);
        
        // The property can be set from worker threads (openLtsa's waiting thread), so updates to
        // the info panel, date picker and file tree are pushed onto the FX thread with runLater;
        // newVal may be null.
        signalSourceProperty().addListener((obs, oldVal, newVal) -> Platform.runLater(() -> {
            signalInfoPanel.updateValues(newVal);
            visibleTimeToolbar.updateDatePicker(newVal);
            updateFileListTree();
        }));
        
    }
    
    /**
     * Builds each action with a localized title, icon, accelerator and a description of title,
     * accelerator text and tooltip line. It places the actions in the File, Navigate, View and
     * Edit menus and in the navigation and spectrogram toolbars. SHORTCUT_DOWN maps to Ctrl or Cmd
     * depending on the platform.
     */
    private void addRavenActions() {
        
        // ----- New LTSA 
        RavenAction actionNew = new RavenAction(resourceBundle.getString("new.ltsa"), 
                FontIcon.of(CoreUiFree.NOTE_ADD, 25));
        actionNew.setOnAction(e -> onNewLTSA());
        actionNew.setAccelerator(new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN));
        // requireNonNull makes an accelerator that was not set fail here with an exception instead
        // of producing a description containing "null".
        actionNew.setDescription(actionNew.getTitle() + " " + 
                 Objects.requireNonNull(actionNew.getAccelerator()).getDisplayText() 
                + "\n" + resourceBundle.getString("tp.new.ltsa"));
        menuFile.getItems().add(0, actionNew.getMenuItem());
        
        // ----- Open LTSA 
        RavenAction actionOpen = new RavenAction(resourceBundle.getString("open.ltsa"), 
                FontIcon.of(CoreUiFree.FOLDER_OPEN, 25));
        actionOpen.setOnAction(e -> onOpenLTSA());
        actionOpen.setAccelerator(new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN));
        String openLtsaTip = resourceBundle.getString("tp.open.ltsa");
        actionOpen.setDescription(actionOpen.getTitle() + " " + 
                 Objects.requireNonNull(actionOpen.getAccelerator()).getDisplayText() + "\n" 
                + openLtsaTip);
        // If the separator is not in the menu, indexOf gives -1 and the item lands at index 0.
        int index = menuFile.getItems().indexOf(separatorOpen);
        menuFile.getItems().add(index+1, actionOpen.getMenuItem());
        
        // ----- Save LTSA 
        RavenAction actionSave = new RavenAction(resourceBundle.getString("save.ltsa"), 
                FontIcon.of(CoreUiFree.SAVE, 25));
        actionSave.setOnAction(e -> onSaveLTSA());
        actionSave.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        String saveLtsaTip = resourceBundle.getString("tp.save.ltsa");
        actionSave.setDescription(actionSave.getTitle() + " " 
                + Objects.requireNonNull(actionSave.getAccelerator()).getDisplayText() + "\n" 
                + saveLtsaTip);
        int index2 = menuFile.getItems().indexOf(separatorSave);
        menuFile.getItems().add(index2+1, actionSave.getMenuItem());
        
        // ----- Spectrogram View 
        RavenAction actionGramView = new RavenAction(resourceBundle.getString("wave.spectrogram.view"), 
                FontIcon.of(BootstrapIcons.SOUNDWAVE, 25));
        // Uses the chart's current active selection; when there is none, showWaveSpectrogramView
        // shows an information alert instead.
        actionGramView.setOnAction(e -> showWaveSpectrogramView(chartWindow.getSelectionManager().getActiveSelection()));
        actionGramView.setAccelerator(new KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN));
        actionGramView.setDescription(actionGramView.getTitle() + " " 
                + Objects.requireNonNull(actionGramView.getAccelerator()).getDisplayText() + "\n" 
                + resourceBundle.getString("tp.wave.spectrogram.view"));
        
        // ----- Invert Color Map
        invertAction = new RavenToggleAction(coreBundle.getString("invert.colormap"), 
                FontIcon.of(MaterialDesign.MDI_INVERT_COLORS, 25));
        // Title comes from coreBundle, the shared core module bundle, not from this package's
        // resourceBundle.
        invertAction.setAccelerator(new KeyCodeCombination(KeyCode.I, 
                KeyCombination.SHORTCUT_DOWN));
        invertAction.setDescription(invertAction.getTitle() + " " 
                + Objects.requireNonNull(invertAction.getAccelerator()).getDisplayText());
        // Inverts the map currently on the chart; the colour-map box handler consults this toggle
        // when a new map is picked, so inversion carries over.
        invertAction.setOnAction(e -> chartWindow.invertColorMap());

        // ----- Color Bar 
        FontIcon cbIcon = FontIcon.of(MaterialDesign.MDI_VIEW_COLUMN, 25);
        // The column icon is turned 90 degrees so it reads as a horizontal bar.
        cbIcon.setRotate(90.0);
        colorBarAction = new RavenToggleAction(coreBundle.getString("show.colorbar"), cbIcon);
        colorBarAction.setAccelerator(new KeyCodeCombination(KeyCode.B, 
                KeyCombination.SHORTCUT_DOWN));
        colorBarAction.setDescription(colorBarAction.getTitle() + " " 
                + Objects.requireNonNull(colorBarAction.getAccelerator()).getDisplayText());
        // The new visibility is applied to the chart and persisted at once, so it survives a
        // restart.
        colorBarAction.setOnAction(e -> {
            chartWindow.setColorBarVisible(colorBarAction.getSelected());
            colorBarPref.setValue(colorBarAction.getSelected());
            Application.getPreferenceManager().storePreference(colorBarPref);
        });

        // ----- Annotation KeyMap
        RavenToggleAction keyMapAction = new RavenToggleAction(resourceBundle.getString("enable.annotation.keymap"), 
                FontIcon.of(CoreUiFree.TAG, 25));
        keyMapAction.setAccelerator(new KeyCodeCombination(KeyCode.T, 
                KeyCombination.SHORTCUT_DOWN));
        keyMapAction.setDescription(keyMapAction.getTitle() + " " 
                + Objects.requireNonNull(keyMapAction.getAccelerator()).getDisplayText() + "\n" 
                + resourceBundle.getString("tp.enable.annotation.keymap"));
        // Flips annotation mode on the event-table controller.
        keyMapAction.setOnAction(e -> onAnnotationModeAction());

        // ----- Pan
        RavenToggleAction actionPan = new RavenToggleAction(resourceBundle.getString("pan"), 
                FontIcon.of(FontAwesomeRegular.HAND_PAPER, 25));
        actionPan.setAccelerator(new KeyCodeCombination(KeyCode.COMMA, 
                KeyCombination.SHORTCUT_DOWN));
        actionPan.setDescription(actionPan.getTitle() + " " 
                + Objects.requireNonNull(actionPan.getAccelerator()).getDisplayText() + "\n" 
                + resourceBundle.getString("tp.pan"));
        // Flips the chart's pan mode and updates the cursor.
        actionPan.setOnAction(e -> onPanModeAction());
        
        // ----- Fit All
        RavenAction actionFitAll = new RavenAction(resourceBundle.getString("fit.all"), 
                                        FontIcon.of(CoreUiFree.COMPRESS, 25));
        // Zooms both axes to show all data.
        actionFitAll.setOnAction(e -> onFitAllAction());
        actionFitAll.setAccelerator(new KeyCodeCombination(KeyCode.A, 
                KeyCombination.SHORTCUT_DOWN));
        // This action shows its text next to its icon on the toolbar.
        actionFitAll.setShowToolbarButtonText();
        String fitAllTip = resourceBundle.getString("tp.fit.all");
        actionFitAll.setDescription(actionFitAll.getTitle() + " " 
                + Objects.requireNonNull(actionFitAll.getAccelerator()).getDisplayText() + "\n" 
                + fitAllTip);
        // ----- Zoom to selection
        RavenAction actionZoomSelection = new RavenAction(resourceBundle.getString("zoom.to.selection"), 
                                        FontIcon.of(MaterialDesignS.SELECT_SEARCH, 25));
        actionZoomSelection.setOnAction(e -> onZoomToSelection());
        // Uses Alt+Z because Shortcut+Z is taken by Undo below.
        actionZoomSelection.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.ALT_DOWN));
        actionZoomSelection.setShowToolbarButtonText();
        String zoomSelectionTip = resourceBundle.getString("tp.zoom.to.selection");
        actionZoomSelection.setDescription(actionZoomSelection.getTitle() + " " 
                + Objects.requireNonNull(actionZoomSelection.getAccelerator()).getDisplayText() + "\n" 
                + zoomSelectionTip);

        // ----- Page Backward
        RavenAction actionBackward = new RavenAction(resourceBundle.getString("page.backward"), 
                                            FontIcon.of(CoreUiFree.ARROW_LEFT, 25));
        actionBackward.setOnAction(e -> onPageBackward());
        actionBackward.setAccelerator(new KeyCodeCombination(KeyCode.LEFT, 
                KeyCombination.SHORTCUT_DOWN));
        String backwardTip = resourceBundle.getString("tp.page.backward");
        actionBackward.setDescription(actionBackward.getTitle() + " " 
                + Objects.requireNonNull(actionBackward.getAccelerator()).getDisplayText() + "\n" 
                + backwardTip);
        
        // ----- Page Forward
        RavenAction actionForward = new RavenAction(resourceBundle.getString("page.forward"), 
                                            FontIcon.of(CoreUiFree.ARROW_RIGHT, 25));
        actionForward.setOnAction(e -> onPageForward());
        actionForward.setAccelerator(new KeyCodeCombination(KeyCode.RIGHT, 
                KeyCombination.SHORTCUT_DOWN));
        String forwardTip = resourceBundle.getString("tp.page.forward");
        actionForward.setDescription(actionForward.getTitle() + " " 
                + Objects.requireNonNull(actionForward.getAccelerator()).getDisplayText() + "\n" 
                + forwardTip);
        
        // ----- Preferences
        RavenAction actionPreference = new RavenAction(resourceBundle.getString("preference"), 
                null);
        // Edit-menu actions built with a null icon appear in the menu without an icon.
        actionPreference.setAccelerator(new KeyCodeCombination(KeyCode.E, KeyCombination.SHORTCUT_DOWN));
        actionPreference.setOnAction(e -> onPreferences());
        
        // ----- Language
        RavenAction actionLanguage = new RavenAction(resourceBundle.getString("language"), 
                null);
        actionLanguage.setOnAction(e -> onLanguage());
        
        // ----- Calibration
        RavenAction actionCalibration = new RavenAction(resourceBundle.getString("calibration"), 
                null);
        actionCalibration.setOnAction(e -> onCalibration());

        // ----- Annotation Keymap
        RavenAction actionAnnotationKeyMap = new RavenAction(resourceBundle.getString("annotation.keymap"), 
                null);
        actionAnnotationKeyMap.setOnAction(e -> onAnnotationKeymap());
        
        // ----- Generate Selections
        RavenAction actionGenerateSelections = new RavenAction("Generate Selections", 
                null);
        actionGenerateSelections.setOnAction(e -> onGenerateSelections());
        
        // Undo
        RavenAction actionUndo = new RavenAction(resourceBundle.getString("undo"), 
                FontIcon.of(MaterialDesign.MDI_UNDO, 25));
        // Undo is Shortcut+Z and Redo adds Shift; both go to the application-wide undo manager,
        // not to a per-window one.
        actionUndo.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN));
        actionUndo.setOnAction(e -> Application.getUndoManager().undo());
        
        // Redo
        RavenAction actionRedo = new RavenAction(resourceBundle.getString("redo"), 
                FontIcon.of(MaterialDesign.MDI_REDO, 25));
        actionRedo.setAccelerator(new KeyCodeCombination(KeyCode.Z, 
                KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        actionRedo.setOnAction(e -> Application.getUndoManager().redo());
        
        // ----- Actions list for menu and toolbar
        List<RavenAction> viewActions = new ArrayList<>();
        List<RavenAction> navActions = new ArrayList<>();
        List<RavenAction> editActions = new ArrayList<>();
        
        // The order of this list, including the null entries between groups, is the order used for
        // both the Navigate menu and the navigation toolbar.
        navActions.add(actionGramView);
        navActions.add(null);
        navActions.add(actionPan);
        navActions.add(actionFitAll);
        navActions.add(actionZoomSelection);
        navActions.add(null);
        navActions.add(actionBackward);
        navActions.add(actionForward);
        
        // Edit actions are added only to the Edit menu.
        editActions.add(actionPreference);
        editActions.add(actionLanguage);        
        editActions.add(actionCalibration);        
        editActions.add(actionAnnotationKeyMap);      
        editActions.add(null);
        editActions.add(actionUndo);      
        editActions.add(actionRedo);     
        
        RavenAction.populateMenu(navActions, menuNavigate);
        /**Use populateToolbar to refer to these actions instead
        * of adding displayed Btn objects to the toolbar as nodes
        */
        RavenAction.populateToolbar(navActions, navigateToolbar);
        
        // View actions go to the View menu only; invert, colour bar and keymap get their toolbar
        // items separately in the spectrogram toolbar below.
        viewActions.add(invertAction);
        viewActions.add(colorBarAction);
        viewActions.add(actionGenerateSelections);
        viewActions.add(keyMapAction);

        RavenAction.populateMenu(viewActions, menuView);
        RavenAction.populateMenu(editActions, menuEdit);
        
        // ----- Brightness slider
        SliderTextControl brightnessControl = 
                new SliderTextControl(100, BootstrapIcons.BRIGHTNESS_HIGH);
        // The slider value is divided by 100 before reaching the chart, e.g. 150 becomes 1.5 and
        // 50 becomes 0.5.
        brightnessControl.setTooltip(new Tooltip(resourceBundle.getString("brightness")));
        brightnessControl.valueProperty().addListener((obs, oldVal, newVal) -> {
            double percent = newVal.doubleValue() / 100;
            chartWindow.setBrightness(percent);
        });
        spectrogramToolbar.addControl(brightnessControl);
        
        SliderTextControl contrastControl = 
                new SliderTextControl(100, CoreUiFree.CONTRAST);
        contrastControl.setTooltip(new Tooltip(resourceBundle.getString("contrast")));
        // Same scaling as brightness: a slider value of 80 gives a contrast of 0.8.
        contrastControl.valueProperty().addListener((obs, oldVal, newVal) -> {
            double percent = newVal.doubleValue() / 100;
            chartWindow.setContrast(percent);
        });
        
        // Resulting spectrogram toolbar order: brightness, separator, contrast, separator,
        // colour-map box, invert, colour bar, keymap.
        spectrogramToolbar.addSeparator();
        spectrogramToolbar.addControl(contrastControl);
        spectrogramToolbar.addSeparator();
        spectrogramToolbar.addControl(boxColor);
        spectrogramToolbar.addControl(invertAction.getToolbarItem());
        spectrogramToolbar.addControl(colorBarAction.getToolbarItem());
        spectrogramToolbar.addControl(keyMapAction.getToolbarItem());
    }
    
    /**
     * Populate recent items menus with all available items.
     */
    private void populateRecentMenus() {
        // Both recent menus are cleared before refilling, so each showing of the File menu
        // reflects only the current lists without duplicates.
        LinkedList<Path> recentPaths = recentLtsa.getObjects();
        menuRecentLtsa.getItems().clear();
        for (Path path : recentPaths) {
            // path.getFileName() is null for a root path; the exception is logged and that entry
            // is skipped.
            try {
                MenuItem recentItem = new MenuItem(path.getFileName().toString());
                // With mnemonic parsing off, underscores in file names are shown literally instead
                // of being taken as keyboard mnemonics.
                recentItem.setMnemonicParsing(false);
                // Each item captures its own path; event tables are offered for saving before the
                // LTSA is opened.
                recentItem.setOnAction(e -> {
                    offerToSaveAndRemoveAllEventTables(true);
                    openLtsa(path.toFile());
                });
                menuRecentLtsa.getItems().add(recentItem);
            } catch (Exception ex) {
                LOG.warn("could not restore recent path {}", path.toString());
            }
        }
        // Signal entries start a new LTSA from that saved signal through newFromSignal.
        recentPaths = recentSignal.getObjects();
        menuRecentSignal.getItems().clear();
        for (Path path : recentPaths) {
            MenuItem recentItem = new MenuItem(path.getFileName().toString());
            recentItem.setMnemonicParsing(false);
            recentItem.setOnAction(e -> {
                offerToSaveAndRemoveAllEventTables(true);
                newFromSignal(path.toFile());
            });
            menuRecentSignal.getItems().add(recentItem);
        }
    }

    /**
     * setting up a SignalInfoPanel and update it with selected signal source info
     */
    private void addSignalInfoPane() {
        // The panel is built with whatever signal is current at that moment; updateValues(null)
        // then puts it in its no-signal state.
        signalInfoPanel = new SignalInfoPanel(getSignalSource());
        signalInfoPanel.setPadding(new Insets(10.0));
        tPaneSignalInfo.setContent(signalInfoPanel);
        signalInfoPanel.updateValues(null);
    }

    /**
     * update the FileListTree with new SignalSource
     */
    private void updateFileListTree() {
        /**
         * passing in the current SignalSource object instead of wrapping it in a property
         * if the SignalSource changes, the FileListTree content should be updated again
         */
        SignalFileListTree fileListTree = new SignalFileListTree(getSignalSource(), this);
        // A fresh tree is built from the current signal each time, with this controller as the
        // selection listener that receives onSignalFileSelected.
        tPaneFileList.setContent(fileListTree.getTreeView());
    }
    
    /**
     * Populate the ComboBox with ColorMaps.
     */
    private void addColorMaps() {
        // The cell factory draws items in the drop-down and the button cell draws the chosen map,
        // both with ColorMapListCell.
        boxColor.setCellFactory((ListView<ColorMap> param) -> new ColorMapListCell());
        boxColor.setButtonCell(new ColorMapListCell());
        boxColor.getItems().addAll(ColorMapProvider.getAllColorMaps());

        // Casts the choice to InterpolatedColorMap, so every map offered must be of that type. The
        // map's id display name is persisted, and when the invert toggle is on the chart gets an
        // inverted copy instead.
        boxColor.setOnAction(e -> {
            InterpolatedColorMap selected = (InterpolatedColorMap) boxColor.getValue();
            LOG.info("Color Map selected: {}", selected.getName());
            lastMap.setValue(selected.getId().displayName);
            Application.getPreferenceManager().storePreference(lastMap);
            if (invertAction != null && invertAction.getSelected()) {
                InterpolatedColorMap inverted = InterpolatedColorMap.createInvertedColorMap(selected);
                chartWindow.setColorMap(inverted);
            } else {
                chartWindow.setColorMap(selected);
            }
        });

        // Matches by name rather than identity and stops at the first match.
        for (ColorMap cMap : boxColor.getItems()) {
            if (cMap.getName().equals(LTSAChartWindow.defaultColorMap.getName())) {
                LOG.info("Select LTSAChartWindow.defaultColorMap at init: {}", cMap.getName());
                boxColor.getSelectionModel().select(cMap);
                break;
            }
        }
        
    }

    /**
     * onNewLTSA() allows the user to select a directory of sound files from which to generate a new LTSA.
     */
    @FXML
    public void onNewLTSA() {
        // A false result means the user cancelled, or a save is still running, so nothing is
        // changed.
        if (!showCloseConfirmationDialog()) {
            LOG.debug("User cancelled closing of previous LTSA");
            return;
        }
        offerToSaveAndRemoveAllEventTables(true);
        // The chooser is created once and shared with onNewLTSAFromCalendar.
        if (directoryChooser == null) {
            directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(resourceBundle.getString("select.sound.files.directory.to.create.ltsa"));
        }
        RavenFileUtils.setLastDirFromPref(lastDir, directoryChooser);
        //show the directory dialog
        File directory = directoryChooser.showDialog(myStage);
        if (directory != null) {
            LOG.debug("Creating signal for directory {}", directory);
            // Stores the parent of the chosen directory, so picking /data/site1 makes the next
            // chooser start in /data.
            lastDir.setValue(directory.getParent());
            Application.getPreferenceManager().storePreference(lastDir);
            // Starts the asynchronous signal build; the LTSA itself is created later from
            // runSignalTask's success handler.
            createSignal(directory.toPath());
        }
        LOG.debug("User cancelled file choice dialog");
    }
    
    @FXML
    private void onNewLTSAFromCalendar() {
        if (!showCloseConfirmationDialog()) {
            return;
        }
    
        offerToSaveAndRemoveAllEventTables(true);
        
        if (directoryChooser == null) {
            directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(resourceBundle.getString("select.data.directory"));
        }
        RavenFileUtils.setLastDirFromPref(lastDir, directoryChooser);
        //show the directory dialog
        
        try {
            File directory = directoryChooser.showDialog(myStage);
            if (directory == null) {
                return;
            }
            lastDir.setValue(directory.getParent());
            Application.getPreferenceManager().storePreference(lastDir);
            
            // The calendar controller is a singleton, so its old data is cleared before the new
            // directory is loaded into it.
            CalendarController calController = CalendarController.getInstance();
            calController.clearData();
            calController.setData(directory.toPath());
            
            // Blocks until the calendar dialog closes; an empty result means no signal was chosen.
            Optional<SignalSource> calSignal = CalendarDialog.getInstance().showAndWait();
            
            if (calSignal.isEmpty()) {
                return;
            }
            SignalSource signal = calSignal.get();
            signal.getCommonRootPath();
            // Setting the property triggers the listener that refreshes the side panel.
            signalSourceProperty().set(signal);
            // The signal came from a directory scan and is not yet saved, so closing will offer to
            // save it.
            signalModified = true;
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        }
        
        // Continues straight to the parameters dialog, which may start the LTSA generation.
        showSignalInfoAndInputParamsDialogs();
    }

    @FXML
    private void onOpenSignal() {
        if (!showCloseConfirmationDialog()) {
            LOG.debug("User cancelled operation");
            return;
        }
        offerToSaveAndRemoveAllEventTables(true);
        if (openSignalFileChooser == null) {
            openSignalFileChooser= new FileChooser();
            openSignalFileChooser.setTitle(resourceBundle.getString("select.signal.to.create.ltsa"));
            FileChooser.ExtensionFilter ltsaExtFilter = new FileChooser.ExtensionFilter("Raven Signal", "*.ravensignal");
            openSignalFileChooser.getExtensionFilters().add(ltsaExtFilter);
        }
        RavenFileUtils.setLastDirFromPref(lastSignalDir, openSignalFileChooser);

        // showOpenDialog returns null on cancel; newFromSignal then only logs and does nothing.
        File openSignalFile = openSignalFileChooser.showOpenDialog(myStage);
        newFromSignal(openSignalFile);

    }

    /**
     * create a new LTSA with a SignalSource from a .ravensignal file
     * based on the open ltsaFileChooser
     *
     * @param openSignalFile .ravensignal file to load as signal to create a new LTSA with
     */
    void newFromSignal(File openSignalFile) {
        // Rejects null, missing or non-regular files with a log entry only; no dialog is shown.
        if (openSignalFile == null || !openSignalFile.exists() || !openSignalFile.isFile()) {
            LOG.error("Invalid SignalSource file. File: {}", openSignalFile == null ? "null" : openSignalFile.toString());
        } else {
            lastSignalDir.setValue(openSignalFile.getParent());
            Application.getPreferenceManager().storePreference(lastSignalDir);
            // The signal is parsed on a plain background thread while the progress dialog tracks
            // the task.
            Task<SignalSource> loadSignalTask = new Task<>() {
                @Override
                protected SignalSource call() throws Exception {
                    return SignalSource.load(openSignalFile.toPath());
                }
            };
            // The thread starts before the handlers below are attached. That still works because a
            // Task delivers its state changes on the FX thread, and this method is itself running
            // on that thread.
            new Thread(loadSignalTask).start();
            ProgressDialog progressDialog = new RavenProgressDialog(loadSignalTask);
            progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
            progressDialog.setTitle(resourceBundle.getString("opening.signal"));
            progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString(
                    "reading.file.information.0"), openSignalFile.toPath()));
            progressDialog.show();

            // Failure is logged and reported in a modal error alert carrying the exception's
            // localized message.
            loadSignalTask.setOnFailed(workerStateEvent -> {
                LOG.error("Error opening signal source file: {}\n{}", openSignalFile.getAbsolutePath(),
                        workerStateEvent.getSource().getException().getMessage());
                Alert alert = RavenAlert.error(resourceBundle.getString("error.opening.signal")
                        , workerStateEvent.getSource().getException().getLocalizedMessage());
                alert.setHeaderText(resourceBundle.getString("error.msg.open.signal"));
                alert.showAndWait();

            });
            // The signal is published before the root-path check, so the side panel shows it even
            // if the check fails.
            loadSignalTask.setOnSucceeded(workerStateEvent -> {
                signalSourceProperty().set(loadSignalTask.getValue());
                /**
                 * only continue to the input parameters when the signal root path is valid
                 */
                if (validateRootPath(getSignalSource())) {
                    recentSignal.addItem(openSignalFile.toPath());
                    signalModified = true;
                    showSignalInfoAndInputParamsDialogs();
                } else {
                    LOG.debug("Invalid signal source root path");
                }
                // Runs after the nested dialogs, which block through showAndWait, have returned.
                progressDialog.close();
            });
        }
    }

    /**
     * Shows the parameters dialog for the current signal. Only OK leads to generateLTSA. If the
     * dialog found missing files, it first asks whether to drop them: Yes rebuilds the signal
     * without them and generates, and No ends with no LTSA generated.
     */
    private void showSignalInfoAndInputParamsDialogs() {
        /**
         * show SetupInputParamsDialog to preview SignalSource info and get the LTSA input parameters
         */
        SetupInputParamsDialog setupInputParamsDialog =
                new SetupInputParamsDialog(getSignalSource(), resourceBundle.getString("set.up.input.parameters"));
        Optional<ButtonType> result = setupInputParamsDialog.showAndWait();

        if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            //if there are missing files, show remove missing files confirmation dialog
            if (setupInputParamsDialog.getNonExistFilesCount() > 0) {
                //TODO: list the missing files
                String headerString = resourceBundle.getString("ltsa.files.missing") + "\n\n";
                // The summary is formatted with the existing and missing counts, e.g. 10 and 2 for
                // a signal with ten files found and two not.
                String fileNumSummaryString = MessageFormat.format(resourceBundle.getString("file.summary"),
                        setupInputParamsDialog.getExistFilesCount(), setupInputParamsDialog.getNonExistFilesCount());
                headerString += fileNumSummaryString;
                Alert confirmRemoveMissingFilesAlert = RavenAlert.alert(Alert.AlertType.WARNING, headerString, ButtonType.YES, ButtonType.NO);
                Optional<ButtonType> removeFilesResult = confirmRemoveMissingFilesAlert.showAndWait();
                if (removeFilesResult.isPresent() && removeFilesResult.get().getButtonData() == ButtonBar.ButtonData.YES) {
                    // A new SignalSource without the missing files replaces the current one before
                    // generation.
                    SignalSource newSigSource = SignalSource.getSignalSourceWithoutMissingFiles(getSignalSource());
                    signalSourceProperty().set(newSigSource);
                    generateLTSA(setupInputParamsDialog.getParamsController().getLtsaParams());
                }
            } else {
                generateLTSA(setupInputParamsDialog.getParamsController().getLtsaParams());
            }
        }
    }

    /**
     * onOpenLTSA() allows the user to open a previously saved .ravenltsa LTSA from a file.
     */
    @FXML
    private void onOpenLTSA() {
        if (!showCloseConfirmationDialog()) {
            return;
        }
        offerToSaveAndRemoveAllEventTables(true);
        if (openLTSAFileChooser == null) {
            openLTSAFileChooser = new FileChooser();
            openLTSAFileChooser.setTitle(resourceBundle.getString("select.ltsa.file.to.open"));
            FileChooser.ExtensionFilter ravenLTSAExtFilter =
                    new FileChooser.ExtensionFilter("Raven LTSA", "*.ravenltsa");
            openLTSAFileChooser.getExtensionFilters().add(ravenLTSAExtFilter);
        }
        RavenFileUtils.setLastDirFromPref(lastLTSADir, openLTSAFileChooser);
        // Null on cancel; a path that no longer exists is also ignored silently.
        File f = openLTSAFileChooser.showOpenDialog(myStage);
        if (f == null || !f.exists()) {
            return;
        }
        // Remembers the folder of the opened file for the next open.
        lastLTSADir.setValue(f.getParent());
        Application.getPreferenceManager().storePreference(lastLTSADir);
        openLtsa(f);
    }

    /**
     * open a previously saved LTSA
     *
     * @param f .ravenltsa LTSA file to open
     */
    @SuppressWarnings({"UseSpecificCatch"})
    public void openLtsa (File f) {
        // Version 2 files pass straight through. On a DataVersionException the file is migrated in
        // place, and opening continues from the migrated file. If migration fails, or reading
        // fails with IOException, only a log entry is written.
        try {
            LTSAData.checkVersion(f.toPath(), LTSAData.DataVersion.VERSION_2);
        }  catch (DataVersionException v1) {
            try {
                LOG.warn("Data is not V2. Migrating V1 to V2.");
                LTSADataV2.migrateV1(f.toPath());
                LOG.info("Data migration complete.");
            } catch (DataVersionException | IOException v2) {
                LOG.error("Error opening LTSA file {}. {}", f.getAbsoluteFile(), v1.getMessage());
                return;
            }
        } catch (IOException e3) {
            LOG.error("Error opening LTSA file {}. {}", f.getAbsoluteFile(), e3.getMessage());
            return;
        }

        try {
            // Calibration lives in a sidecar file with the same base name, e.g. survey.ravenltsa
            // pairs with survey.ravencalibration.
            Path calibrationPath = RavenFileUtils.replaceExtension(f.toPath(), ".ravencalibration");
            // loadLtsaTask reads the file and configures the chart synchronously on this thread;
            // only the returned prefetch task runs in the background.
            Task<LTSADataV2> loadTask = loadLtsaTask(f.toPath());

            ProgressDialog progressDialog = new RavenProgressDialog(loadTask);
            progressDialog.setTitle(resourceBundle.getString("opening.ltsa"));
            progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString(
                    "reading.file.information.0"), f.toPath()));
            progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
            progressDialog.show();

            loadTask.setOnFailed(workerStateEvent -> {
                LOG.error("Error opening LTSA file {}: {}", f.toPath(),
                        workerStateEvent.getSource().getException().getMessage());
                Alert alert = RavenAlert.error(resourceBundle.getString("error.opening.ltsa.file"),
                        workerStateEvent.getSource().getException().getLocalizedMessage());
                alert.setHeaderText(resourceBundle.getString("error.msg.open.ltsa"));
                alert.showAndWait();
            });

            // The freshly opened LTSA matches its file on disk, so both modified flags are
            // cleared. A calibration sidecar is parsed with Gson and applied; without one the
            // calibration is reset to null so a previous LTSA's calibration is not carried over.
            loadTask.setOnSucceeded(workerStateEvent -> {
                recentLtsa.addItem(f.toPath());
                myStage.setTitle(LtsaApp.appNameVersion() + " [" + f.getName() + "]");
                progressDialog.close();
                updateFileListTree();
                updateLTSAInputParamsPane();
                ltsaModified = false;
                signalModified = false;

                if (Files.exists(calibrationPath) && Files.isRegularFile(calibrationPath)) {
                    try (FileReader reader = new FileReader(calibrationPath.toFile())) {
                        SpectrumCalibration calibration
                                = RavenGson.getGson().fromJson(reader, SpectrumCalibration.class);
                        chartWindow.getChart().setCalibration(calibration);
                    } catch (IOException e) {
                        LOG.error("Error reading calibration file {}.",
                                calibrationPath.toAbsolutePath());
                    }
                } else {
                    chartWindow.getChart().setCalibration(null);
                }
            });

            // The load runs on the single executor thread.
            executor.submit(loadTask);
            // A separate thread blocks on get() until the load finishes, then publishes the
            // signal, data and channel map. It runs independently of the onSucceeded handler
            // above.
            new Thread(() -> {
                try {
                    LTSADataV2 data = loadTask.get();
                    signalSourceProperty().set(data.getSignal());
                    LOG.info("load task complete.");
                    LOG.info("setting data");
                    chartWindow.setData(data);
                    LOG.info("setting signal source");
                    chartWindow.setChannelMap(data.getParams().getChannelMap());
                } catch (InterruptedException | ExecutionException e2) {
                    LOG.error("Error in LTSA open task", e2);
                }
            }).start();

        } catch (DataVersionException | IOException e) {
            LOG.error("Error opening LTSA file {}. {}", f.getAbsoluteFile(), e.getMessage());
        }

    }

    /**
     * Reads the file and publishes its signal. It defaults a missing channel map to {1}, which is
     * the first channel only, and switches the frequency axis to hybrid millidecades when the
     * parameters ask for it. It then sizes the chart with the frame count cast to int and returns
     * the data's prefetch task, which the caller must run.
     */
    private Task<LTSADataV2> loadLtsaTask(Path path) throws DataVersionException, IOException {
        LTSADataV2 data = LTSADataV2.fromFile(path);
        signalSourceProperty().set(data.getSignal());
        LtsaParams params = data.getParams();
        if (params.getChannelMap() == null) {
            params.setChannelMap(new int[]{1});
        }
        if (params.isHybridMilliDecades()) {
            FrequencyAxis yAxis = chartWindow.getChart().getYAxis();
            yAxis.setAxisMode(FrequencyAxis.AxisMode.HYBRIDMILLIDECADE);
        }
        chartWindow.setChannelMap(params.getChannelMap());
        chartWindow.getChart().updateGramParams((int)data.getNumFrames(), params);
        chartWindow.updateVisibleRange();
        return data.getPrefetchTask();
    }

    /**
     * generate the LTSA for the current signal source
     *
     * @param params The parameters used to generate the LTSA.
     */
    private void generateLTSA(LtsaParams params) {
        // An output file in the parameters also becomes the default name offered by the next Save
        // LTSA.
        if (params.getOutputFile() != null) {
            setSaveFilename(params.getOutputFile().getFileName().toString());
        }
        // The parameters are set on the chart before generation starts, because generation uses
        // them.
        chartWindow.setLtsaParams(params);
        chartWindow.setSignalSourceAndGenerateLTSA(getSignalSource());
        // With an output file the title and recent list use it; otherwise the title shows just the
        // application name and version.
        if (params.getOutputFile() != null) {
            myStage.setTitle(LtsaApp.appNameVersion() + " [" + params.getOutputFile().getFileName().toString() + "]");
            recentLtsa.addItem(params.getOutputFile());
        } else {
            myStage.setTitle(LtsaApp.appNameVersion());
        }
        updateLTSAInputParamsPane();
        updateFileListTree();
        // A generated LTSA counts as modified even when an output file was given, so closing will
        // still offer to save.
        ltsaModified = true;
    }

    @FXML
    private void onSaveSignal() {
        saveSignal();
    }

    @FXML
    private void saveSignal() {
        // Only a null signal stops the save; an empty file list is logged and the save still
        // proceeds.
        if (getSignalSource() == null || getSignalSource().getFileList().isEmpty()) {
            LOG.error("No signal to save");
            if (getSignalSource() == null) {
                return;
            }
        }
        if (saveSignalChooser == null) {
            saveSignalChooser = new FileChooser();
            saveSignalChooser.setTitle(resourceBundle.getString("select.location.to.save.signal"));
            FileChooser.ExtensionFilter ltsaExtFilter = new FileChooser.ExtensionFilter("Raven Signal", "*.ravensignal");
            saveSignalChooser.getExtensionFilters().add(ltsaExtFilter);
        }
        RavenFileUtils.setLastDirFromPref(lastSignalDir, saveSignalChooser);
        // The default name is reset on every save, not kept from the previous one.
        saveSignalChooser.setInitialFileName("signal.ravensignal");

        File signalFile = saveSignalChooser.showSaveDialog(myStage);
        if (signalFile != null) {
            lastSignalDir.setValue(signalFile.getParent());
            Application.getPreferenceManager().storePreference(lastSignalDir);
            recentSignal.addItem(signalFile.toPath());
            try {
                // Writes synchronously on the FX thread. On success the flag is cleared and a
                // ControlsFX notification appears top right; an IOException is shown in an error
                // alert.
                getSignalSource().save(signalFile.toPath());
                signalModified = false;
                Notifications notificationBuilder = Notifications.create().title(resourceBundle.getString("signal.saved"))
                        .text(MessageFormat.format(resourceBundle.getString(
                                "signal.save.success.0"), signalFile.toPath()))
                        .position(Pos.TOP_RIGHT);
                notificationBuilder.showInformation();
            } catch (IOException e) {
                Alert alert = RavenAlert.error(resourceBundle.getString("error"), e.getLocalizedMessage());
                alert.setHeaderText(resourceBundle.getString("failed.to.save.signal"));
                alert.showAndWait();
            }
        }
    }

    @FXML
    private void onSaveLTSA() {
        LOG.info("onSaveLTSA called");

        // A save whose task is still running blocks a new one, with an information alert.
        if (saveLTSATask != null && saveLTSATask.isRunning()) {
            LOG.error("Can't save LTSA, running saving LTSATask in progress");
            RavenAlert.info(resourceBundle.getString("can.t.save.ltsa"),
                    resourceBundle.getString("saving.ltsa.in.progress")).showAndWait();
            return;
        }
        saveLTSA();
    }

    /**
     * set the default file name to use in the save file chooser to the name of the input file
     *
     * @param saveFileName The name of the signal file or directory used to generate the LTSA.
     */
    public void setSaveFilename(String saveFileName) {
        // Appends the extension when missing, e.g. "site_a" becomes "site_a.ravenltsa"; a null
        // name throws.
        if (!saveFileName.endsWith(".ravenltsa")) {
            saveFileName += ".ravenltsa";
        }
        saveLTSAChooser.setInitialFileName(saveFileName);
    }

    /**
     * Returns quietly if the chooser is cancelled. Otherwise it remembers the folder and writes
     * through chartWindow.saveLTSA on a background thread. On success it updates the recent list
     * and the title, clears ltsaModified and shows a notification; on failure it shows an error
     * alert.
     */
    private void saveLTSA() {
        RavenFileUtils.setLastDirFromPref(lastLTSADir, saveLTSAChooser);
        File loc = saveLTSAChooser.showSaveDialog(myStage);
        if (loc == null) {
            return;
        }
        lastLTSADir.setValue(loc.getParent());
        Application.getPreferenceManager().storePreference(lastLTSADir);
        Path path = loc.toPath();

        saveLTSATask = new Task<>() {
            @Override
            protected Void call() throws Exception {
                chartWindow.saveLTSA(path);
                return null;
            }
        };
        saveLTSATask.setOnSucceeded(e -> {
            recentLtsa.addItem(path);
            myStage.setTitle(LtsaApp.appNameVersion() + " [" + loc.getName() + "]");
            ltsaModified = false;
            Notifications notificationBuilder = Notifications.create().title(resourceBundle.getString("ltsa.saved"))
                    .text(MessageFormat.format(resourceBundle.getString("ltsa.save.success.0"), path))
                    .position(Pos.TOP_RIGHT);
            notificationBuilder.showInformation();
        });
        saveLTSATask.setOnFailed(event -> {
            Alert alert = RavenAlert.error(resourceBundle.getString("error")
                    , event.getSource().getException().getLocalizedMessage());
            alert.setHeaderText(resourceBundle.getString("failed.to.save.ltsa"));
            alert.showAndWait();
        });
        ProgressDialog progressDialog = new RavenProgressDialog(saveLTSATask);
        // Modality NONE lets the user keep working during the save, which is why other paths check
        // saveLTSATask before acting.
        progressDialog.initModality(Modality.NONE);
        progressDialog.setTitle(resourceBundle.getString("saving.ltsa"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                path.toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        // The thread starts only after both handlers and the dialog are in place.
        new Thread(saveLTSATask).start();
    }

    @FXML
    private void onExportLTSAToCSV() {
        LOG.info("Export to CSV File menu");
        exportLTSAToCSV();
    }

    /**
     * Asks for a target file with "ltsa.csv" as the default name and remembers its folder. It then
     * writes the CSV on a background thread behind a progress dialog, with a notification on
     * success and an error alert on failure.
     */
    private void exportLTSAToCSV() {
        if (exportLTSAToCSVChooser == null) {
            exportLTSAToCSVChooser = new FileChooser();
            exportLTSAToCSVChooser.setTitle(resourceBundle.getString("select.location.to.export.ltsa.to.csv"));
            FileChooser.ExtensionFilter csvExtFilter = new FileChooser.ExtensionFilter("Comma Separated Value", "*.csv");
            exportLTSAToCSVChooser.getExtensionFilters().add(csvExtFilter);
        }
        RavenFileUtils.setLastDirFromPref(lastCSVDir, exportLTSAToCSVChooser);
        exportLTSAToCSVChooser.setInitialFileName("ltsa.csv");

        File loc = exportLTSAToCSVChooser.showSaveDialog(myStage);
        if (loc == null) {
            return;
        }
        lastCSVDir.setValue(loc.getParent());
        Application.getPreferenceManager().storePreference(lastCSVDir);

        Task<Void> exportCSVTask = new Task<>() {
            @Override
            protected Void call() throws Exception {
                chartWindow.exportLTSAToCSV(loc.toPath());
                return null;
            }
        };
        exportCSVTask.setOnFailed(event -> {
            Alert alert = RavenAlert.error(resourceBundle.getString("error")
                    , event.getSource().getException().getLocalizedMessage());
            alert.setHeaderText(resourceBundle.getString("failed.to.export.ltsa.to.csv"));
            alert.showAndWait();
        });
        exportCSVTask.setOnSucceeded(event -> {
            Notifications notificationBuilder = Notifications.create().title(resourceBundle.getString("ltsa.exported"))
                    .text(MessageFormat.format(resourceBundle.getString("export.to.csv.success.0"), loc.toPath()))
                    .position(Pos.TOP_RIGHT);
            notificationBuilder.showInformation();
        });

        ProgressDialog progressDialog = new RavenProgressDialog(exportCSVTask);
        progressDialog.setTitle(resourceBundle.getString("exporting.ltsa.to.csv"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                loc.toPath().toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        new Thread(exportCSVTask).start();
    }

    @FXML
    private void onExportLTSAToPng() {
        LOG.info("Export to PNG File menu");
        exportLTSAToPNG();
    }

    /**
     * Same pattern as the CSV export, writing a PNG image through chartWindow.exportLTSAToPNG with
     * "ltsa.png" as the default name.
     */
    private void exportLTSAToPNG() {
        if (exportLTSAToPNGChooser == null) {
            exportLTSAToPNGChooser = new FileChooser();
            exportLTSAToPNGChooser.setTitle(resourceBundle.getString("select.location.to.export.ltsa.to.png"));
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
            exportLTSAToPNGChooser.getExtensionFilters().add(extFilter);
        }
        RavenFileUtils.setLastDirFromPref(lastPNGDir, exportLTSAToPNGChooser);
        exportLTSAToPNGChooser.setInitialFileName("ltsa.png");

        File loc = exportLTSAToPNGChooser.showSaveDialog(myStage);
        if (loc == null) {
            return;
        }
        lastPNGDir.setValue(loc.getParent());
        Application.getPreferenceManager().storePreference(lastPNGDir);

        Task<Void> exportPNGTask = new Task<>() {
            @Override
            protected Void call() throws Exception {
                chartWindow.exportLTSAToPNG(loc.toPath());
                return null;
            }
        };
        exportPNGTask.setOnFailed(event -> {
            Alert alert = RavenAlert.error(resourceBundle.getString("error")
                    , event.getSource().getException().getLocalizedMessage());
            alert.setHeaderText(resourceBundle.getString("export.to.png.failed"));
            alert.showAndWait();
        });
        exportPNGTask.setOnSucceeded(event -> {
            Notifications notificationBuilder = Notifications.create().title(resourceBundle.getString("ltsa.exported"))
                    .text(MessageFormat.format(resourceBundle.getString("export.png.success.0"), loc.toPath()))
                    .position(Pos.TOP_RIGHT);
            notificationBuilder.showInformation();
        });

        ProgressDialog progressDialog = new RavenProgressDialog(exportPNGTask);
        progressDialog.setTitle(resourceBundle.getString("exporting.ltsa.to.png"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                loc.toPath().toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        new Thread(exportPNGTask).start();
    }

    /**
     * this function will pass the current selection event table to {@link EventTabPaneController}
     * to show a save table file chooser where the user can select the location to save the current selection table
     */
    @FXML
    private void onSaveTableAction() {
        // Saving needs a table controller, a current table and at least one selection in it;
        // otherwise only an error is logged.
        if (eventTabPaneController != null && eventTabPaneController.getCurrentTable() != null
                && !eventTabPaneController.getCurrentTable().getSelectionList().isEmpty()) {
            eventTabPaneController.showSaveTableFileChooserAndSave(eventTabPaneController.getCurrentTable());
        } else {
            LOG.error("No item in the table to save");
        } 
    }

    /**
     * Displays the PreferenceDialog.
     */
    @FXML
    private void onPreferences() {
        PreferenceDialog.getInstance().showAndWait();
    }

    /**
     * Reports on available updates.
     */
    @FXML
    private void onCheckUpdates() {
        Application.checkForUpdates(false);
    }

    /**
     * Select the language.
     */
    @FXML
    private void onLanguage() {
        Application.getLanguageManager().doSelectionDialog();
    }

    /**
     * Undo.
     */
    @FXML
    private void onUndo() {
        Application.getUndoManager().undo();
    }

    /**
     * Redo.
     */
    @FXML
    private void onRedo() {
        Application.getUndoManager().redo();
    }

    @FXML
    private void onCalibration() {
        try {
            // Uses the core module's bundle. The dialog is pre-filled with the chart's current
            // calibration when one exists, and only APPLY changes anything.
            CalibrationDialog dialog = new CalibrationDialog(
                    Application.getLanguageManager().getResourceBundle("raven-core"));
            SpectrumCalibration sc = chartWindow.getChart().getCalibration();
            if (sc != null) {
                dialog.setCalibration(sc);
            }
            dialog.showAndWait()
                    .filter(response -> response == ButtonType.APPLY)
                    .ifPresent(response -> {
                        chartWindow.getChart().setCalibration(dialog.getCalibration());
                        // A wave view that has already been opened gets the same calibration, so
                        // both views stay in step.
                        if (waveViewController != null) {
                            waveViewController.setCalibration(chartWindow.getChart().getCalibration());
                        }
                    });
        } catch (IOException ex) {
            // An IOException from building the dialog is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * open the {@link AnnotationKeymapDialog} to let the user configure the event table
     * annotation hot key feature
     */
    private void onAnnotationKeymap() {
        // The keymap dialog is a singleton, shown modally.
        AnnotationKeymapDialog.getInstance().showAndWait();
    }
    /**
     * onOpenTableAction() allows the user to choose a saved xls or csv table and open it
     * in a new tab
     */
    @FXML
    public void onOpenTableAction() {
        // Opening a table needs both the table controller and a loaded signal.
        if (eventTabPaneController == null || getSignalSource() == null) {
            LOG.error("EventTabPaneController is null or signal is null");
        } else {
            if (openTableChooser == null) {
                openTableChooser = new FileChooser();
                openTableChooser.setTitle(resourceBundle.getString("table.open.select"));
                openTableChooser.getExtensionFilters().add(EventTabPaneController.EXT_FILTER);
            }
            RavenFileUtils.setLastDirFromPref(lastTableDir, openTableChooser);
            File saveFile = openTableChooser.showOpenDialog(myStage);
            if (saveFile == null || !saveFile.exists()) {
                return;
            }
            lastTableDir.setValue(saveFile.getParent());
            Application.getPreferenceManager().storePreference(lastTableDir);
            // Passing true asks the table controller to update its own last directory as well.
            openTable(saveFile, true);
        }
    }

    /**
     * a wrapper function that passes the save file being opened to {@link EventTabPaneController} to create a
     * new tab showing the opened event table file
     *
     * @param openSaveFile event table file to open in the new tab
     * @param updateLastDir flag passed on to {@link EventTabPaneController}
     */
    protected void openTable(File openSaveFile, boolean updateLastDir) {
        // Relies on eventTabPaneController, which stays null if initChart failed to load the table
        // FXML.
        eventTabPaneController.openTable(openSaveFile, updateLastDir);
    }

    /**
     * when a user first opens a compatible audio file or a directory that contains compatible audio files
     * a {@link SetupSignalAndInputParamsDialog} is shown where the user can preview audio file info and check
     * the files to use to build the signal source and configure the LTSA input parameters
     *
     * @return Optional button type indicating the user's choice
     */
    private Optional<ButtonType> showSignalAndParamDialog() {
        // A new dialog is built for each call and kept in the field, so runSignalTask can read the
        // chosen parameters afterwards. The response is returned unchanged; the branches below
        // only log.
        ltsaSignalAndInputDialog =
                new SetupSignalAndInputParamsDialog(getSignalSource(), resourceBundle.getString("set.up.signal.and." +
                        "configure.ltsa.input.parameters"));
        Optional<ButtonType> response = ltsaSignalAndInputDialog.showAndWait();

        if (response.isPresent() && response.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            LOG.debug("LTSA input dialog OK clicked");
            LOG.debug("Pad Gap: {}", getSignalSource().isPadGaps());
        } else if (response.isEmpty() || response.get().getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE) {
            LOG.info("LTSA input dialog Cancel clicked or closed");
        }
        return response;
    }

    /**
     * instantiates the {@link LTSAChartWindow}, sets of views for the chart and loads the related {@link EventTabPaneController}
     */
    private void initChart() {
        // The chart shares this controller's signal-source property, so it sees every signal
        // change made here.
        chartWindow = new LTSAChartWindow(signalSourceProperty());
        chartPane.setCenter(chartWindow.getSignalPane());
        chartWindow.getChart().getSelectionArea().addEventHandler(MouseEvent.MOUSE_MOVED, this::updateStatusBarOnMouseMove);
        // A double click with a signal loaded opens the wave-spectrogram view for a window around
        // the clicked time.
        chartWindow.getChart().getSelectionArea().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2 && signalSourceProperty().get() != null) {

                /**
                 * On double click, open the wave spectrogram view for a 300 second time span
                 * centered on the clicked time.
                 */
                Point2D scenePt = chartWindow.getChart().getSelectionArea()
                        .sceneToLocal(event.getSceneX(), event.getSceneY());
                InstantAxis xAxis = chartWindow.getChart().getXAxis();
                // The clicked x position and the end of the composite extent are both converted
                // through the x axis, so start, end and xMax share one unit.
                long xValue = xAxis.getValueForDisplay(scenePt.getX());
                long xMax = xAxis.getValueForDisplay(signalSourceProperty().get().getExtentComposite().getEnd());

                /**
                 * All times are in nanos
                 */
                final long ZOOM_INTERVAL = 300000000000L;
                // Worked example: ZOOM_INTERVAL is 300 s in nanoseconds. A click at 100 s gives
                // start max(0, -50 s) = 0 and end min(xMax, 250 s), so near an edge the window is
                // clipped, not shifted.
                long start = Math.max(0, (long)(xValue - ZOOM_INTERVAL / 2.0));
                long end = Math.min(xMax, (long)(xValue + ZOOM_INTERVAL / 2.0));
                final int CHANNEL = 0;
                // The event spans the full frequency range from 0 to the chart's Nyquist on
                // channel 0.
                EventDefinition ev = new EventDefinition(getSignalSource().getReferenceTime(),
                        start, end, 0.0,
                        chartWindow.getNyquist(), CHANNEL, null);

                // The chart selection is cleared before the view opens, so the double click leaves
                // no selection behind.
                chartWindow.getSelectionManager().clearSelection();
                showWaveSpectrogramView(ev);
            }
        });

        try {
            // The table pane is built from the core FXML with the core bundle, and its root is
            // appended under the chart in the vertical split pane.
            URL fxml = EventTabPaneController.getFXML();
            ComponentProvider provider = new ComponentProvider(fxml, coreBundle);
            eventTabPaneController = (EventTabPaneController) provider.getController();
            splitPaneV.getItems().add(provider.getRoot());

            /**
             * EventTabPaneController must be post-initialized after LTSAChartWindow is initialized
             */
            eventTabPaneController.postInit(chartWindow);
            // Active-selection changes go to the table controller and to the first signal chart's
            // selection area; changes to the selection list go to the table controller.
            chartWindow.getSelectionManager().addActiveSelectionListener(eventTabPaneController);
            chartWindow.getSelectionManager().addActiveSelectionListener(chartWindow.getSignalCharts().get(0).getChart().getSelectionArea());
            chartWindow.getSelectionManager().addCurrentSelectionListListener(eventTabPaneController);
            
        } catch (IOException ex) {
            LOG.error("Error initializing selection table. {}", ex.getMessage());
        }

        // Both scrollbars belong to the chart window; this only places them in the layout.
        gridPaneH.add(chartWindow.getHorizontalScrollbar(), 0, 0);
        gridPaneV.add(chartWindow.getVerticalScrollbar(), 0, 0);
    }

    /**
     * updates status bar with files and x and y position values
     *
     * @param e mouse move event
     */
    private void updateStatusBarOnMouseMove(MouseEvent e) {
        // Without a signal the status bar is left unchanged.
        if (getSignalSource() == null) {
            return;
        }
        try {
            Point2D scenePt = chartWindow.getChart().getSelectionArea().sceneToLocal(e.getSceneX(), e.getSceneY());
            InstantAxis xAxis = chartWindow.getChart().getXAxis();
            // The x position becomes an absolute offset that, with the signal's reference time,
            // gives the instant under the cursor.
            long xValue = xAxis.getAbsoluteOffsetForDisplay(scenePt.getX());
            // The frequency is truncated to whole hertz, e.g. 1234.7 shows as 1234 Hz.
            long yValue = (long) chartWindow.getChart().getYAxis().getValueForDisplay(scenePt.getY());
            Instant instant = ParseUtils.convertToInstant(getSignalSource().getReferenceTime(), xValue);
            // The status bar also names the signal file that covers the instant under the cursor.
            String fileName = SignalSource.getSignalFileNameAtTime(getSignalSource(), instant);
            // ISO-8601 instant format
            lblXAxisName.setText(resourceBundle.getString("time") + ":");
            lblXAxisValue.setText(instant.toString());
            lblYAxisName.setText(resourceBundle.getString("frequency") + ":");
            lblYAxisValue.setText(yValue + " Hz");
            lblFileStatus.setText(fileName);
        } catch (Exception ex) {
            LOG.error("Exception updating status bar", ex);
        }
    }

    /**
     * initial event handler method to start to open a valid signal source directory and build signal source before
     * the {@link SetupSignalAndInputParamsDialog} is shown for the user to preview the signal source info and initialize
     * LTSA parameters
     *
     * @param signalDir path to the directory containing the signal source
     */
    private void createSignal(Path signalDir) {

        //build the signal source here
        Task<SignalSourceResult> signalSourceBuilderTask =
                SignalSourceBuilder.taskForPath(signalDir, null, false);
        // The build task runs asynchronously; runSignalTask carries on from its result.
        runSignalTask(signalSourceBuilderTask);
    }

    /**
     * run the signal source building task with a progress dialog and set up the LTSA when it succeeds
     *
     * @param signalSourceBuilderTask task building the signal source
     */
    @SuppressWarnings("UseSpecificCatch")
    protected void runSignalTask(Task<SignalSourceResult> signalSourceBuilderTask) {
        // Shows a cancellable progress dialog and, on success, publishes the signal and marks it
        // modified. It then shows the signal-and-parameters dialog; on OK, a clone of the chosen
        // parameters goes to generateLTSA so the LTSA holds its own copy. Failure shows an error
        // alert. The thread starts only after the handlers are attached.
        ProgressDialog progressDialog = new ProgressDialogWithCancel(signalSourceBuilderTask);
        progressDialog.setTitle(resourceBundle.getString("building.signal"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("reading.file.information.0"), ""));
        progressDialog.show();

        signalSourceBuilderTask.setOnSucceeded(e -> {
            try {
                // get() on a task that has already succeeded returns at once; files that could not
                // be read are reported first.
                signalSourceBuilderTask.get().showBadFilesIfPresent();
                SignalSource signalSource = signalSourceBuilderTask.get().signal();
                signalSource.getCommonRootPath();
                signalSourceProperty().set(signalSource);
                signalModified = true;

                // when signal is ready, showSignalAndParamDialog() and get ltsa input parameters if user clicked OK
                Optional<ButtonType> rst = showSignalAndParamDialog();
                if (rst.isPresent() && rst.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                    generateLTSA(ltsaSignalAndInputDialog.getLtsaParams().clone());
                }
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        });
        signalSourceBuilderTask.setOnFailed(e -> RavenAlert.error(resourceBundle.getString("error"),
                signalSourceBuilderTask.getException().getLocalizedMessage()).showAndWait());
        new Thread(signalSourceBuilderTask).start();
    }

    /**
     * zoom LTSA to active selection definition when there is an active selection
     */
    @FXML
    private void onZoomToSelection() {
        // Passes the current active selection, which can be null, straight to the chart.
        EventDefinition activeSelection = chartWindow.getSelectionManager().getActiveSelection();
        chartWindow.zoomToSelection(activeSelection);
    }

    /**
     * move forward a page, using the overlap preference
     */
    @FXML
    public void onPageForward() {
        // The overlap preference is read on every page step, so a change in preferences takes
        // effect at once; it must be a DoublePreference or the cast fails.
        double overlapFactor = ((DoublePreference) Application.getPreferenceManager().
                getPreference("overlap")).getValue();
        chartWindow.pageForward(overlapFactor);
    }

    /**
     * move backward a page, using the overlap preference
     */
    @FXML
    public void onPageBackward() {
        double overlapFactor = ((DoublePreference) Application.getPreferenceManager().
                getPreference("overlap")).getValue();
        chartWindow.pageBackward(overlapFactor);
    }

    /**
     * show wave chart view and display the active selection range with a wave view of overlays of spectrogram
     *
     * @param activeSelection {@link EventDefinition} of the active selection on the LTSA chart
     */
    public void showWaveSpectrogramView(EventDefinition activeSelection) {
        // The stage and its controller are built once and reused. If loading fails the stage is
        // reset to null, so the next call tries again.
        if (stgSpectrogram == null) {
            stgSpectrogram = new Stage();
            stgSpectrogram.setTitle(resourceBundle.getString("wave.spectrogram.view"));

            try {
                loadWaveViewControl(stgSpectrogram);
            } catch (IOException ex) {
                LOG.error("Failed to load WaveViewControl", ex);
                stgSpectrogram = null;
                return;
            }
            // Non-modal, so the main window stays usable while the spectrogram view is open.
            stgSpectrogram.initModality(Modality.NONE);
        }

        /**
         * Even if the spectrogram stage is showing, update it to the latest selection
         */
        if (getSignalSource() != null) {
            if (activeSelection != null) {
                // The selection's min and max times are offsets from the signal's reference time,
                // turned into instants that bound the clip.
                Instant showSignalStart = ParseUtils.convertToInstant(getSignalSource().getReferenceTime(), activeSelection.getMinTime());
                LOG.info("selection start time instant: {}", showSignalStart.toString());
                Instant showSignalEnd = ParseUtils.convertToInstant(getSignalSource().getReferenceTime(), activeSelection.getMaxTime());
                LOG.info("selection end time instant: {}", showSignalEnd.toString());
                SignalSource clipSigSource = SignalSource.getSubSignalOfTime(getSignalSource(), showSignalStart, showSignalEnd);

                // When the clip differs from what the wave view shows, its tables are offered for
                // saving first. Cancelling aborts the switch; otherwise the old clip's data is
                // unloaded.
                if (!clipSigSource.equals(waveViewController.getSignalSource())) {
                    if (!saveAndClearWaveViewSelections(false)) {
                        return;
                    }
                    // unload the data of the previous clip
                    waveViewController.unloadData();
                }

                /**
                 *  to set up the view, transform the selection in the subSignal back to time 0
                 */
                EventDefinition adjustedSelection = new EventDefinition(activeSelection, 0);
                // A copy of the selection is re-referenced to the clip's reference time, so its
                // times are measured from the clip's start.
                adjustedSelection.adjustToReference(clipSigSource.getReferenceTime());
                
                if (clipSigSource != null) {
                    // The stage is shown before the checks, so it appears even when validation
                    // then fails.
                    stgSpectrogram.show();
                    if (validateRootPath(clipSigSource) && validateAllFilesExist(clipSigSource)) {
                        // The LTSA's channel map is reused only when its length equals the channel
                        // count. Otherwise a new map enables channel 0 alone, e.g. a 4-channel
                        // signal with map {1} gets {1, 0, 0, 0}.
                        int[] channelMap = chartWindow.getLtsaParams().getChannelMap();
                        if (channelMap == null || channelMap.length != getSignalSource().getSignalFormat().getNumChannels()) {
                            channelMap = new int[getSignalSource().getSignalFormat().getNumChannels()];
                            channelMap[0] = 1;
                        }
                        final int[] usePreviousChannelMap = channelMap;
                        // The view is filled on a later FX pulse, after the stage has been shown.
                        Platform.runLater(() -> {
                            waveViewController.setSignalSourceView(clipSigSource, adjustedSelection, usePreviousChannelMap);
                           
                            waveViewController.setCalibration(chartWindow.getChart().getCalibration());
                         });
                    }
                }
            } else {
                LOG.info("No active selection to display spectrogram with");
                Alert noActiveSelectionAlert = RavenAlert.info(resourceBundle.getString("information.dialog"),
                        resourceBundle.getString("need.active.selection"));
                noActiveSelectionAlert.setHeaderText(resourceBundle.getString("no.active.selection"));
                noActiveSelectionAlert.showAndWait();
            }
        }
    }

    /**
     * SignalSource.validateRootPath calls back with the missing root when it cannot find it. The
     * callback asks Yes or No: Yes opens a directory chooser and returns the picked path,
     * remembering its parent folder, while No or a cancelled chooser returns null. The method
     * returns whatever validation reports after that.
     */
    private boolean validateRootPath(SignalSource signal) {
        DirectoryChooser chooser = new DirectoryChooser();
        if (SignalSource.validateRootPath(signal, p -> {
            String msg = MessageFormat.format(resourceBundle.getString("root.path.not.found"), p);
            Optional<ButtonType> rst = RavenAlert.alert(Alert.AlertType.WARNING, msg,
                    ButtonType.YES, ButtonType.NO).showAndWait();
            if (rst.isPresent() && rst.get().equals(ButtonType.YES)) {
                RavenFileUtils.setLastDirFromPref(lastDir, chooser);
                chooser.setTitle(resourceBundle.getString("root.path.select"));
                File file = chooser.showDialog(myStage);
                LOG.debug("New root path chosen: {}", file == null ? null : file.toString());
                if (file != null) {
                    lastDir.setValue(file.getParent());
                    Application.getPreferenceManager().storePreference(lastDir);
                }
                return file == null ? null : file.toPath();
            }
            return null;
        })) {
            return true;
        }
        LOG.debug("Invalid signal source root path");
        return false;
    }

    /**
     * @param signal The SignalSource object associated with the wave view.
     * @return Returns true if all files of the signal exist, otherwise false.
     */
    private boolean validateAllFilesExist(SignalSource signal) {
        // Missing files produce a modal error alert before false is returned.
        boolean allPresent = SignalSource.validateAllFilesExist(signal);
        if (!allPresent) {
            String message = resourceBundle.getString("files.missing.in.signal");
            Alert alert = RavenAlert.error(resourceBundle.getString("missing.files"), message);
            LOG.error("There are files missing in the signal source");
            alert.showAndWait();
        }
        return allPresent;
    }

    /**
     * The controller is only available from the loader after load() has run, so it is fetched
     * last. The stage gets a 900 by 600 minimum size and the shared stylesheet.
     */
    private void loadWaveViewControl(Stage stage) throws IOException {
        FXMLLoader fxmlLoader = WaveViewController.getFxmlLoader();
        Parent root = fxmlLoader.load();
        Scene scene = new Scene(root);
        scene.getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        stage.setMinWidth(900);
        stage.setMinHeight(600);
        stage.setScene(scene);

        waveViewController = fxmlLoader.getController();
        waveViewController.initializeAccelerators(stage);
        waveViewController.setStage(stage);
    }

    /**
     * @return signalLoaded. True if a signal is loaded, otherwise false.
     */
    public boolean isSignalLoaded() {
        // True only when the chart has both a signal and data, so a signal that has been built but
        // has no LTSA yet counts as not loaded.
        return chartWindow.getSignalSource() != null && chartWindow.getChart().getData() != null;
    }

    /**
     * sets myStage to stage and passes key presses on the scene to the event table pane
     *
     * @param stage primary stage of the LTSA app
     */
    public void setStage(Stage stage) {
        // The stage must already have a scene; its key handler is replaced and every key press is
        // forwarded to the event-table controller.
        this.myStage = stage;
        myStage.getScene().setOnKeyPressed(e -> handleKeyPressed(e));
    }

    public void closeSpectrogramStage() {
        // Clearing the static field makes the next showWaveSpectrogramView build a new stage and
        // controller.
        if (stgSpectrogram != null) {
            stgSpectrogram.close();
            stgSpectrogram = null;
        }
    }

    public void closeAndExit() {
        // While a save is still running, exit is deferred by re-entering this method when the save
        // succeeds; only the SUCCEEDED event re-enters.
        if (saveLTSATask != null && !saveLTSATask.isDone()) {
            saveLTSATask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, e -> closeAndExit());
            return;
        }
        LOG.info("Close and Quit from the LTSA controller");
        LOG.info("closing app with LTSA and signal modified: {}; {}", ltsaModified, signalModified);

        // Closes the spectrogram stage, then the main stage, then ends the application with status
        // 0.
        closeSpectrogramStage();
        myStage.close();
        myStage = null;
        Application.exit(0);
    }

    @FXML
    public void onQuit() {
        // Each step must succeed: save confirmation, then LTSA tables, then wave-view tables.
        // Because of &&, declining the LTSA tables means the wave view is never asked.
        if (showCloseConfirmationDialog()) {
            if (offerToSaveAndRemoveAllEventTables(false) && saveAndClearWaveViewSelections(false)) {
                closeAndExit();
            } else {
                LOG.info("user canceled save and clear selections, don't exit app");
            }
        }
    }
    
     @FXML
    void onFitAllAction() {
        // Fits time first, then frequency.
        chartWindow.zoomAllX();
        chartWindow.zoomAllY();
    }

    @FXML
    @Override
    protected void onZoomAllH() {
        chartWindow.zoomAllX();
    }

    @FXML
    @Override
    protected void onZoomAllV() {
        chartWindow.zoomAllY();
    }

    @FXML
    @Override
    protected void onZoomInH() {
        // Horizontal zoom steps use 1.3 for in and 0.7 for out; the vertical handlers below use
        // the same factors.
        chartWindow.zoomX(1.3);
    }

    @FXML
    @Override
    protected void onZoomOutH() {
        chartWindow.zoomX(0.7);
    }

    @FXML
    @Override
    protected void onZoomInV() {
        chartWindow.zoomY(1.3);
    }

    @FXML
    @Override
    protected void onZoomOutV() {
        chartWindow.zoomY(0.7);
    }

    /**
     * register keyboard accelerators for LTSA controls and the nested LTSA window controls
     *
     * @param stage primary stage of the LTSA app
     */
    @Override
    public void initializeAccelerators(Stage stage) {
        // The base class's accelerators are registered first, then the chart window's.
        super.initializeAccelerators(stage);
        chartWindow.initializeAccelerators(stage);
    }

    /**
     * if a change to an LTSA is made or opened or if the WaveView is opened, update the LTSA input params pane with
     * corresponding values
     */
    private void updateLTSAInputParamsPane() {
        // Returns early before chartWindow exists, since every value below is read from it.
        if (chartWindow == null) {
            LOG.debug("chartWindow is null, can't update LTSA input params display");
            return;
        }

        LtsaParams ltsaParams = chartWindow.getLtsaParams();
        labelTimeRes.setText(String.valueOf(ltsaParams.getTimeResolution()));
        labelFreqRes.setText(String.valueOf(ltsaParams.getFrequencyResolution()));

        String axisType;
        if (ltsaParams.isHybridMilliDecades()) {
            axisType = resourceBundle.getString("hybrid.millidecades");
        } else {
            axisType = resourceBundle.getString("linear");
        }
        labelAxis.setText(axisType);
        // The first enabled channel's index is shown 1-based, e.g. map {0, 1} shows "2". A map
        // with no enabled channel gives -2, which shows as "-1".
        int chanNum = getEnabledChannel(ltsaParams.getChannelMap());
        String channel = String.valueOf(chanNum + 1); // Users are used to 1-indexed channels.
        labelChannel.setText(channel);
        if (chartWindow != null && chartWindow.getLtsaParams() != null) {
            labelWindowType.setText(chartWindow.getLtsaParams().getWindow().getValue());
            labelWindowSize.setText(String.valueOf(chartWindow.getLtsaParams().getWindowSize()));
            labelDftSize.setText(String.valueOf(chartWindow.getLtsaParams().getDftSize()));
            labelHopSize.setText(String.valueOf(chartWindow.getLtsaParams().getHopSize()));

            labelAvePerFrame.setText(String.valueOf(ltsaParams.getNumAverages()));
            labelTotalFrames.setText(String.valueOf(chartWindow.getTotalFrames()));
            labelBins.setText(String.valueOf(chartWindow.getLtsaParams().getBins()));
        }
    }

    /**
     * Returns the index of the first element equal to 1 in the array.
     *
     * @param array The channel map with 1 indicating an enabled channel.
     * @return Returns -2 if there is no element equal to 1, otherwise the index of the first one.
     */
    private static int getEnabledChannel(int[] array) {
        // Scans left to right and returns the first index holding 1; a null array throws.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == 1) {
                return i;
            }
        }
        return -2;
    }

    /**
     * to be called during closing or opening events, or when wanting to start a new signal/ LTSA.
     *
     * @param shuttingDown flag passed on to {@link EventTabPaneController#offerToSaveAndCloseAllTabs}
     * @return the result of offering to save and close the tables, true if there are none
     */
    protected boolean offerToSaveAndRemoveAllEventTables(boolean shuttingDown) {
        // With no chart or no table controller there is nothing to save, so closing may proceed.
        if (chartWindow != null && eventTabPaneController != null) {
            return eventTabPaneController.offerToSaveAndCloseAllTabs(
                    resourceBundle.getString("ltsa.view"), shuttingDown);
        }
        return true;
    }

    /**
     * @return true if the current LTSA or signal may be closed
     */
    protected boolean showCloseConfirmationDialog() {
        // While a save runs, closing is refused with an information alert.
        if (saveLTSATask != null && saveLTSATask.isRunning()) {
            LOG.error("Can't confirm close, running saving LTSATask");
            RavenAlert.info(resourceBundle.getString("can.t.exit.app"),
                    resourceBundle.getString("saving.ltsa.in.progress")).showAndWait();
            return false;
        }
        boolean shouldExit = false;
        String alertHeaderText;
        // The message depends on which of the LTSA and the signal are unsaved; with neither, it
        // returns true without any dialog.
        if (ltsaModified && signalModified) {
            alertHeaderText = resourceBundle.getString("to.save.ltsa.and.signal");
        } else if (ltsaModified) {
            alertHeaderText = resourceBundle.getString("to.save.ltsa");
        } else if (signalModified) {
            alertHeaderText = resourceBundle.getString("to.save.signal");
        } else {
            return true;
        }

        // Custom ButtonTypes are compared by identity with the alert's result; any result other
        // than Yes or No returns false.
        ButtonType yesButton = new ButtonType(resourceBundle.getString("yes"));
        ButtonType noButton = new ButtonType(resourceBundle.getString("no"));
        ButtonType cancelButton = new ButtonType(resourceBundle.getString("cancel"));
        Alert alert = RavenAlert.confirmation(resourceBundle.getString("confirmation.dialog"), null);
        alert.setHeaderText(alertHeaderText);
        alert.getButtonTypes().setAll(yesButton, noButton, cancelButton);
        alert.showAndWait();
        ButtonType result = alert.getResult();
        // Yes starts the LTSA save, which runs asynchronously, and the signal save, which runs
        // synchronously, then allows closing without waiting for the LTSA save to finish.
        if (result == yesButton) {
            LOG.info("User clicked Yes on Close Confirmation Dialog, proceed to saving process");
            if (ltsaModified) {
                saveLTSA();
            }
            if (signalModified) {
                saveSignal();
            }
            shouldExit = true;
        } else if (result == noButton) {
            LOG.info("User clicked No on Close Confirmation Dialog, proceed to close app without saving");
            shouldExit = true;
        } else if (result == cancelButton) {
            LOG.info("User clicked Cancel on the Close Confirmation Dialog, do nothing, e.g., don't close the app");
        }
        return shouldExit;
    }

    /**
     * offer to save and remove all event tables of the wave spectrogram view, if it was opened
     */
    protected boolean saveAndClearWaveViewSelections(boolean shuttingDown) {
        // Without an opened wave view there are no tables to save, so closing may proceed.
        if (waveViewController != null) {
            return waveViewController.offerToSaveAndRemoveAllEventTables(shuttingDown);
        }
        return true;
    }

    @FXML
    private void onAbout() {
        // The dialog is owned by the application singleton's primary stage and uses its host
        // services.
        AboutDialog.getInstance(LtsaApp.getInstance().getPrimaryStage(),
                        LtsaApp.getInstance().getHostServices())
                .showAndWait();
    }
    
    @FXML
    private void onGenerateSelections() {
        try {
            // The dialog works on the chart's selection manager and adds its results through the
            // event-table controller; an IOException is rethrown unchecked.
            GenerateSelectionsDialog dialog =
                    new GenerateSelectionsDialog(Application.getLanguageManager().
                            getResourceBundle("raven-core"),
                            chartWindow.getSelectionManager(), eventTabPaneController);
            dialog.showAndWait();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * calculate LTSA data size to be generated and displayed in the LTSAInputParamsPane
     *
     * @param signalSource the signal source used to build the LTSA
     * @param params {@link LtsaParams} containing LTSA parameters (freq and time res., padding...)
     * @return an estimate file size for LTSA with provided signal source and LTSA input params
     */
    public static String calculateLtsaDataSize(SignalSource signalSource, LtsaParams params) {
        LOG.debug("Calculating LTSA dataSize");
        // Worked example: 48000 Hz at 10 Hz resolution gives dftSize 4800. A 60 s time resolution
        // gives framesPerBlock ceil(60 / 0.1) = 600. Linear bins are 4800 / 2 + 1 = 2401.
        float sampleRate = signalSource.getSignalFormat().getSampleRate();
        int dftSize = Math.round(sampleRate / params.getFrequencyResolution());
        // At 8000 Hz and 3 Hz, 2666.67 rounds to 2667 and becomes 2668.
        if (dftSize % 2 != 0) {
            // keep the DFT size even
            dftSize++;
        }

        int framesPerBlock = (int) Math.ceil(params.getTimeResolution()
                / (dftSize / sampleRate));
        int fftSize = dftSize;
        int bins;
        if (params.isHybridMilliDecades()) {
            bins = BandTable.getMilliDecadeBandTable(sampleRate).length;
        } else {
            bins = (dftSize / 2) + 1;
        }
        // With padded gaps the composite extent is used, otherwise the raw extent. E.g. a span of
        // 2.88e12 gives 2.88e12 / 4800 / 600 = 1,000,000 frames.
        long totalFrames = (long) ((double) (signalSource.isPadGaps() ? signalSource.getExtentComposite()
                : signalSource.getExtentRaw()).getSpan() / fftSize / framesPerBlock);
        // Four bytes per bin (Integer.SIZE / 8): 1,000,000 frames × 2401 bins × 4 bytes / 1e6
        // gives "9,604 MB", with grouping from the default locale.
        return new DecimalFormat("#,### MB").format((double) totalFrames * bins * (Integer.SIZE / 8) / (1000 * 1000));
    }

    public void handleArguments(javafx.application.Application.Parameters parameters) {
        // Only a single argument is acted on. It is matched by its case-sensitive extension and
        // opened either as an LTSA or as a signal; any other argument list is ignored.
        if (parameters == null) {
            return;
        }
        List<String> args = parameters.getRaw();

        /**
         * open a saved LTSA or signal if its file path is passed in as the only argument
         */
        if (args.size() == 1) {
            if (args.get(0).endsWith(".ravenltsa")) {
                openLtsa(new File(args.get(0)));
            } else if (args.get(0).endsWith(".ravensignal")) {
                newFromSignal(new File(args.get(0)));
            }
        }
    }

    /**
     * pan hand mode is on/off depending on its current state
     */
    private void onPanModeAction() {
        // Returns early when the chart is not yet built.
        if(chartWindow == null || chartWindow.getChart() == null) { return; }
        
        // Toggles pan mode. The open hand is shown only if the mouse is over the selection area,
        // and turning pan off restores the default cursor only when the open hand is showing, so
        // other cursors are left alone.
        chartWindow.setPanMode(!chartWindow.isPanMode());
        if (chartWindow.isPanMode()) {
            if (chartWindow.getChart().getSelectionArea().isMouseEntered()) {
                myStage.getScene().setCursor(Cursor.OPEN_HAND);
            }
        } else {
            if (myStage.getScene().getCursor() == Cursor.OPEN_HAND) {
                myStage.getScene().setCursor(Cursor.DEFAULT);
            }
        }
    }

    /**
     * turn annotation mode on/off
     */
    private void onAnnotationModeAction() {
        LOG.debug("AnnotationMode Action");
        // Flips the annotation mode held by the event-table controller.
        eventTabPaneController.setAnnotationMode(!eventTabPaneController.isAnnotationMode());
    }

    /**
     * pass key press events to the event table pane controller
     *
     * @param ev key event with the key code to differentiate from the rest keys
     */
    private void handleKeyPressed(KeyEvent ev) {
        LOG.info("key pressed");
        // Every key press on the main scene is logged at info level and passed on.
        eventTabPaneController.keyPressed(ev);
    }

    /**
     * when the signalFileListTree notify the LtsaController that the user has selected on signal file on the list,
     * zoom LTSA display to the time span of the selected file
     *
     * @param sf the selected signal file on the file list tree
     */
    @Override
    public void onSignalFileSelected(SignalFile sf) {
        // Ignored when no signal is loaded or no file was given.
        if (getSignalSource() == null || sf == null) {
            return;
        }
        LOG.info("selected SignalFile {}", sf.getFilePath());
        // The chart zooms to the time span of the selected file.
        chartWindow.zoomToSignalFile(sf);
    }
}
