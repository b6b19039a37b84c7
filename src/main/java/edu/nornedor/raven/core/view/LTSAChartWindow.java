package edu.nornedor.raven.core.view;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.chart.InstantAxis;
import edu.nornedor.raven.core.chart.SelectionManager;
import edu.nornedor.raven.core.chart.SignalChart;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.colormap.ColorMapID;
import edu.nornedor.raven.core.colormap.ColorMapProvider;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.json.RavenGson;
import edu.nornedor.raven.core.ui.RavenProgressDialog;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.RavenFileUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.concurrent.Task;
import javafx.geometry.Orientation;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The LTSA display (chart, colour bar, scroll bars): generation, navigation, saving, export. */
public class LTSAChartWindow {
    /** The colour map used at first. */
    public static final ColorMap defaultColorMap = ColorMapProvider.getColorMap(ColorMapID.JET_BLACK.displayName);
    private static final Logger LOG = LoggerFactory.getLogger(LTSAChartWindow.class);
    private final ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("raven-core");
    private final ObjectProperty<SignalSource> signalSource;
    private final SignalChart signalChart = new SignalChart();
    private final GramChart chart = signalChart.getChart();
    private final ScrollBar hBar = new ScrollBar();
    private final ScrollBar vBar = new ScrollBar();
    private ColorMap colorMap = defaultColorMap;
    private LtsaParams params;
    private volatile LTSADataV2 data;
    private boolean syncing;

    /** Makes the window for the LTSA of a signal source. */
    public LTSAChartWindow(ObjectProperty<SignalSource> signalSource) {
        this.signalSource = signalSource;
        signalChart.setRight(chart.getColorBar());
        vBar.setOrientation(Orientation.VERTICAL);
        hBar.setMax(1);
        vBar.setMax(1);
        hBar.valueProperty().addListener((o, a, v) -> {
            if (!syncing) {
                chart.getXAxis().setScrollFraction(v.doubleValue());
            }
        });
        vBar.valueProperty().addListener((o, a, v) -> {
            if (!syncing) {
                chart.getYAxis().setScrollFraction(1 - v.doubleValue());
            }
        });
        chart.getXAxis().addListener(this::updateVisibleRange);
        chart.getYAxis().addListener(this::updateVisibleRange);
    }

    /** The pane of the chart and colour bar. */
    public Pane getSignalPane() {
        return signalChart;
    }

    /** The LTSA chart. */
    public GramChart getChart() {
        return chart;
    }

    /** The signal charts, one. */
    public List<SignalChart> getSignalCharts() {
        return List.of(signalChart);
    }

    /** The keeper of the chart's selections. */
    public SelectionManager getSelectionManager() {
        return chart.getSelectionManager();
    }

    /** The scroll bar of the visible time range. */
    public ScrollBar getHorizontalScrollbar() {
        return hBar;
    }

    /** The scroll bar of the visible frequency range. */
    public ScrollBar getVerticalScrollbar() {
        return vBar;
    }

    /** Sets the scroll bars to the chart's visible range. */
    public void updateVisibleRange() {
        syncing = true;
        sync(hBar, chart.getXAxis().getVisibleFraction(), chart.getXAxis().getScrollFraction());
        sync(vBar, chart.getYAxis().getVisibleFraction(), 1 - chart.getYAxis().getScrollFraction());
        syncing = false;
    }

    private static void sync(ScrollBar bar, double visible, double value) {
        bar.setVisibleAmount(visible);
        bar.setBlockIncrement(visible);
        bar.setUnitIncrement(visible / 10);
        bar.setValue(value);
    }

    /** Sets the colour map of the LTSA. */
    public void setColorMap(ColorMap map) {
        colorMap = map;
        chart.setColorMap(map);
    }

    /** Inverts the current colour map. */
    public void invertColorMap() {
        setColorMap(InterpolatedColorMap.createInvertedColorMap((InterpolatedColorMap) colorMap));
    }

    /** Shows or hides the colour bar. */
    public void setColorBarVisible(boolean visible) {
        chart.getColorBar().setVisible(visible);
        chart.getColorBar().setManaged(visible);
    }

    /** Sets the brightness (1: unchanged). */
    public void setBrightness(double brightness) {
        chart.setBrightness(brightness);
    }

    /** Sets the contrast (1: unchanged). */
    public void setContrast(double contrast) {
        chart.setContrast(contrast);
    }

    /** Sets the params of the next generation. */
    public void setLtsaParams(LtsaParams params) {
        this.params = params;
    }

    /** The params of the shown LTSA, or null. */
    public LtsaParams getLtsaParams() {
        return chart.getLtsaParams();
    }

    /** Generates the signal's LTSA, shows it and saves it to the params' output file if set. */
    public void setSignalSourceAndGenerateLTSA(SignalSource signal) {
        LtsaParams p = params;
        signalSource.set(signal);
        p.setSampleRate(signal.getSignalFormat().getSampleRate());
        data = null;
        chart.setData(null);
        chart.updateGramParams(LTSADataV2.countFrames(signal, p), p);
        chart.setReferenceTime(signal.getReferenceTime());
        chart.getXAxis().setSignal(signal);
        Task<LTSADataV2> task = LTSADataV2.generateTask(signal, p);
        task.setOnSucceeded(e -> {
            setData(task.getValue());
            try {
                if (p.getOutputFile() != null) {
                    saveLTSA(p.getOutputFile());
                }
            } catch (IOException ex) {
                showError(ex);
            }
        });
        task.setOnFailed(e -> showError(task.getException()));
        RavenProgressDialog dialog = new RavenProgressDialog(task);
        dialog.setTitle(bundle.getString("generating.ltsa"));
        dialog.setHeaderText(signal.getCommonRootPath().toString());
        dialog.show();
        new Thread(task, "ltsa-generation").start();
    }

    private void showError(Throwable ex) {
        LOG.error("LTSA generation or saving failed", ex);
        RavenAlert.error(bundle.getString("error"), ex.getLocalizedMessage()).showAndWait();
    }

    /** Shows an LTSA; any thread. */
    public void setData(LTSADataV2 ltsa) {
        data = ltsa;
        Platform.runLater(() -> {
            chart.updateGramParams((int) ltsa.getNumFrames(), ltsa.getParams());
            chart.setReferenceTime(ltsa.getSignal().getReferenceTime());
            chart.getXAxis().setSignal(ltsa.getSignal());
            chart.setData(ltsa.getValues());
        });
    }

    /** Sets the channel map of the shown LTSA's params; any thread. */
    public void setChannelMap(int[] channelMap) {
        Platform.runLater(() -> chart.getLtsaParams().setChannelMap(channelMap));
    }

    /** The signal source of the LTSA, or null. */
    public SignalSource getSignalSource() {
        return signalSource.get();
    }

    /** The number of LTSA frames (to be) shown. */
    public long getTotalFrames() {
        return data != null ? data.getNumFrames() : LTSADataV2.countFrames(getSignalSource(), getLtsaParams());
    }

    /** The highest frequency of the LTSA, Hz. */
    public double getNyquist() {
        return chart.getMaxFrequency();
    }

    /** Saves the LTSA, and beside it its calibration (if set). */
    public void saveLTSA(Path path) throws IOException {
        data.save(path);
        if (chart.getCalibration() != null) {
            Files.writeString(RavenFileUtils.replaceExtension(path, ".ravencalibration"),
                    RavenGson.getGson().toJson(chart.getCalibration()));
        }
    }

    /** Writes CSV: Time and bin frequencies, then per frame its start and calibrated dB. */
    public void exportLTSAToCSV(Path path) throws IOException {
        LtsaParams p = data.getParams();
        double[][] bands = p.isHybridMilliDecades() ? BandTable.getMilliDecadeBandTable(p.getSampleRate()) : null;
        double frameNanos = 1e9 * p.getNumAverages() * p.getHopSize() / p.getSampleRate();
        double offset = chart.getCalibration() == null ? 0 : chart.getCalibration().getOffset();
        Instant ref = data.getSignal().getReferenceTime();
        try (BufferedWriter out = Files.newBufferedWriter(path)) {
            out.write("Time");
            for (int b = 0; b < data.getNumBins(); b++) {
                out.write("," + (bands != null ? bands[b][1] : (double) b * p.getSampleRate() / p.getDftSize()));
            }
            float[][] values = data.getValues();
            for (int f = 0; f < values.length; f++) {
                out.newLine();
                out.write(ref.plusNanos(chart.getXAxis().toTime(f * frameNanos)).toString());
                for (float v : values[f]) {
                    out.write("," + (float) (v + offset));
                }
            }
            out.newLine();
        }
    }

    /** Writes the LTSA as PNG in the current colours, a pixel per frame and bin. */
    public void exportLTSAToPNG(Path path) throws IOException {
        float[][] values = data.getValues();
        int bins = data.getNumBins();
        BufferedImage image = new BufferedImage(values.length, bins, BufferedImage.TYPE_INT_ARGB);
        for (int f = 0; f < values.length; f++) {
            for (int b = 0; b < bins; b++) {
                image.setRGB(f, bins - 1 - b, chart.getColorArgb(values[f][b]));
            }
        }
        ImageIO.write(image, "png", path.toFile());
    }

    /** Shows the whole time range. */
    public void zoomAllX() {
        chart.zoomAllX();
    }

    /** Shows the whole frequency range. */
    public void zoomAllY() {
        chart.zoomAllY();
    }

    /** Zooms time about the centre (factor over 1 zooms in). */
    public void zoomX(double factor) {
        chart.zoomX(factor);
    }

    /** Zooms frequency about the centre (factor over 1 zooms in). */
    public void zoomY(double factor) {
        chart.zoomY(factor);
    }

    /** Shows the times and frequencies of a selection, if not null. */
    public void zoomToSelection(EventDefinition ev) {
        if (ev != null) {
            showTimes(ev.getReference().plusNanos(ev.getMinTime()), ev.getReference().plusNanos(ev.getMaxTime()));
            chart.setVisibleFrequencyRange(ev.getMinFreq(), ev.getMaxFreq());
        }
    }

    /** Shows duration from a UTC date (if not null) and time. */
    public void zoomToLocation(LocalDate date, LocalTime time, Duration duration) {
        if (date != null) {
            Instant start = date.atTime(time).toInstant(ZoneOffset.UTC);
            showTimes(start, start.plus(duration));
        }
    }

    /** Shows the time span of a file of the signal. */
    public void zoomToSignalFile(SignalFile file) {
        showTimes(file.getStartTime(), file.getEndTime());
    }

    private void showTimes(Instant start, Instant end) {
        Instant ref = chart.getReferenceTime();
        chart.setVisibleTimeRange(Duration.between(ref, start).toNanos(), Duration.between(ref, end).toNanos());
    }

    /** Moves the visible times forward by span * (1 - overlap). */
    public void pageForward(double overlap) {
        page(1 - overlap);
    }

    /** Moves the visible times back by span * (1 - overlap). */
    public void pageBackward(double overlap) {
        page(overlap - 1);
    }

    private void page(double spans) {
        InstantAxis x = chart.getXAxis();
        double shift = (x.getUpperBound() - x.getLowerBound()) * spans;
        chart.setVisibleTimeRange(x.toTime(x.getLowerBound() + shift), x.toTime(x.getUpperBound() + shift));
    }

    /** Sets whether mouse drags on the chart pan. */
    public void setPanMode(boolean panMode) {
        chart.setPanMode(panMode);
    }

    /** Whether mouse drags on the chart pan. */
    public boolean isPanMode() {
        return chart.isPanMode();
    }

    /** Makes Escape clear the selection. */
    public void initializeAccelerators(Stage stage) {
        stage.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.ESCAPE),
                getSelectionManager()::clearSelection);
    }
}
