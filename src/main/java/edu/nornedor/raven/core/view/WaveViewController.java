package edu.nornedor.raven.core.view;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SampleExtent;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.chart.SelectionManager;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.data.SpectrumCalibration;
import edu.nornedor.raven.core.table.EventTabPaneController;
import edu.nornedor.raven.core.utils.DaemonThreadFactory;
import edu.nornedor.raven.core.utils.RavenAlert;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.SplitPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the wave-spectrogram view: the waveform and spectrogram of a clip of the signal, and its own
 * selection table.
 */
public class WaveViewController extends SignalViewController {

    private static final Logger LOG = LoggerFactory.getLogger(WaveViewController.class);
    private static final int WINDOW = 512;
    private static final int HOP = 256;

    @FXML
    private SplitPane splitPane;
    @FXML
    private Pane wavePane;
    @FXML
    private Canvas waveCanvas;
    @FXML
    private GramChart gramChart;

    private EventTabPaneController eventTabPaneController;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("wave-view"));
    private Task<Clip> loadTask;
    private float[] samples;
    private int channel;

    private record Clip(float[] samples, float[][] gram) {
    }

    /**
     * @return a loader of WaveView.fxml with the raven-core bundle
     */
    public static FXMLLoader getFxmlLoader() {
        return new FXMLLoader(WaveViewController.class.getResource("WaveView.fxml"),
                Application.getLanguageManager().getResourceBundle("raven-core"));
    }

    /**
     * Sizes the waveform canvas with its pane and adds the selection table of the spectrogram.
     *
     * @param location the location of the .fxml
     * @param resources the raven-core bundle
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        waveCanvas.widthProperty().bind(wavePane.widthProperty());
        waveCanvas.heightProperty().bind(wavePane.heightProperty());
        waveCanvas.widthProperty().addListener(o -> drawWave());
        waveCanvas.heightProperty().addListener(o -> drawWave());
        try {
            ComponentProvider provider = new ComponentProvider(EventTabPaneController.getFXML(), coreBundle);
            eventTabPaneController = (EventTabPaneController) provider.getController();
            splitPane.getItems().add(provider.getRoot());
            SelectionManager manager = gramChart.getSelectionManager();
            eventTabPaneController.postInit(manager);
            manager.addActiveSelectionListener(eventTabPaneController);
            manager.addActiveSelectionListener(gramChart.getSelectionArea());
            manager.addCurrentSelectionListListener(eventTabPaneController);
        } catch (IOException ex) {
            LOG.error("Error initializing selection table. {}", ex.getMessage());
        }
    }

    /**
     * Passes key presses on the stage to the selection table and drops the clip's data when the stage is closed.
     *
     * @param stage the stage showing this view
     */
    public void setStage(Stage stage) {
        stage.getScene().addEventHandler(KeyEvent.KEY_PRESSED, eventTabPaneController::keyPressed);
        stage.setOnHidden(e -> unloadData());
    }

    /**
     * Drops the clip's samples and spectrogram.
     */
    public void unloadData() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = null;
        samples = null;
        gramChart.setData(null);
        drawWave();
    }

    /**
     * Shows the waveform and spectrogram of a channel of the clip, read in the background unless already loaded,
     * and marks the selection.
     *
     * @param clip the signal to show
     * @param selection the selection, in times from the clip's reference
     * @param channelMap the channel to show has the entry 1
     */
    public void setSignalSourceView(SignalSource clip, EventDefinition selection, int[] channelMap) {
        signalSourceProperty().set(clip);
        int ch = 0;
        while (ch < channelMap.length - 1 && channelMap[ch] != 1) {
            ch++;
        }
        if (samples != null && ch == channel) {
            gramChart.getSelectionArea().activeSelectionChanged(selection);
            return;
        }
        unloadData();
        channel = ch;
        final int readChannel = ch;
        SampleExtent extent = clip.isPadGaps() ? clip.getExtentComposite() : clip.getExtentRaw();
        float rate = clip.getSignalFormat().getSampleRate();
        Task<Clip> task = new Task<>() {
            @Override
            protected Clip call() throws IOException {
                float[] read = clip.readFrames(readChannel, extent.getStart(), (int) extent.getSpan());
                return new Clip(read, spectrogram(read));
            }
        };
        task.setOnSucceeded(e -> {
            if (task != loadTask) {
                return;
            }
            samples = task.getValue().samples();
            drawWave();
            float[][] gram = task.getValue().gram();
            gramChart.setReferenceTime(clip.getReferenceTime());
            gramChart.getXAxis().setSignal(clip);
            gramChart.setGeometry(gram.length, Math.round(HOP * 1e9 / rate), rate / 2.0);
            gramChart.setData(gram);
            gramChart.getSelectionArea().activeSelectionChanged(selection);
        });
        task.setOnFailed(e -> {
            LOG.error("Failed to read the clip", task.getException());
            RavenAlert.error(coreBundle.getString("error"), task.getException().getMessage()).show();
        });
        loadTask = task;
        executor.execute(task);
    }

    /**
     * @param calibration the calibration of the spectrogram levels
     */
    public void setCalibration(SpectrumCalibration calibration) {
        gramChart.setCalibration(calibration);
    }

    /**
     * Offers to save the unsaved selection tables of this view, then closes them.
     *
     * @param shuttingDown true when the program is closing
     * @return false if the user cancelled
     */
    public boolean offerToSaveAndRemoveAllEventTables(boolean shuttingDown) {
        return eventTabPaneController == null
                || eventTabPaneController.offerToSaveAndCloseAllTabs(coreBundle.getString("wave.view"), shuttingDown);
    }

    /**
     * Power spectra of WINDOW samples every HOP samples, in dB re full scale like the LTSA.
     */
    static float[][] spectrogram(float[] s) {
        int frames = s.length < WINDOW ? 0 : (s.length - WINDOW) / HOP + 1;
        float[][] gram = new float[frames][];
        Spectrum spectrum = new Spectrum(WINDOW);
        for (int f = 0; f < frames; f++) {
            double[] power = new double[WINDOW / 2 + 1];
            spectrum.add(s, f * HOP, 1, power);
            gram[f] = Spectrum.toDb(power);
        }
        return gram;
    }

    /**
     * Draws the minimum to maximum sample of each pixel column.
     */
    private void drawWave() {
        GraphicsContext g = waveCanvas.getGraphicsContext2D();
        int width = (int) waveCanvas.getWidth();
        double mid = Math.floor(waveCanvas.getHeight() / 2);
        g.setFill(Color.BLACK);
        g.fillRect(0, 0, width, waveCanvas.getHeight());
        if (samples == null || samples.length == 0) {
            return;
        }
        g.setFill(Color.LIME);
        for (int x = 0; x < width; x++) {
            int from = (int) ((long) samples.length * x / width);
            int to = Math.max(from + 1, (int) ((long) samples.length * (x + 1) / width));
            float min = samples[from];
            float max = min;
            for (int i = from + 1; i < to; i++) {
                min = Math.min(min, samples[i]);
                max = Math.max(max, samples[i]);
            }
            g.fillRect(x, Math.round(mid - max * mid), 1, Math.max(1, Math.round((max - min) * mid)));
        }
    }

    @FXML
    @Override
    protected void onZoomAllH() {
        gramChart.zoomAllX();
    }

    @FXML
    @Override
    protected void onZoomAllV() {
        gramChart.zoomAllY();
    }

    @FXML
    @Override
    protected void onZoomInH() {
        gramChart.zoomX(1.3);
    }

    @FXML
    @Override
    protected void onZoomOutH() {
        gramChart.zoomX(0.7);
    }

    @FXML
    @Override
    protected void onZoomInV() {
        gramChart.zoomY(1.3);
    }

    @FXML
    @Override
    protected void onZoomOutV() {
        gramChart.zoomY(0.7);
    }
}
