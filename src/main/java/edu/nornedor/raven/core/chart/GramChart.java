package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.colormap.ColorMapID;
import edu.nornedor.raven.core.colormap.ColorMapProvider;
import edu.nornedor.raven.core.data.SpectrumCalibration;
import edu.nornedor.raven.core.fft.BandTable;
import edu.nornedor.raven.core.view.LtsaParams;

import java.time.Instant;
import java.util.Arrays;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

/** An image of [frame][bin] dB levels with axes, a selection area and a colour bar. */
public class GramChart extends Region {
    private static final double Y_AXIS_WIDTH = 60;
    private static final double X_AXIS_HEIGHT = 28;
    private static final int LUT_SIZE = 256;
    private final InstantAxis xAxis = new InstantAxis();
    private final FrequencyAxis yAxis = new FrequencyAxis();
    private final ImageView imageView = new ImageView();
    private final SelectionArea selectionArea = new SelectionArea(this);
    private final SelectionManager selectionManager = new SelectionManager(this);
    private final Canvas colorBar = new Canvas(60, 0);
    private final int[] lut = new int[LUT_SIZE];
    private float[][] data;
    private float minLevel;
    private float maxLevel;
    private long timeExtent;
    private long frameNanos = 1;
    private double maxFrequency;
    private double[] bandLows;
    private LtsaParams ltsaParams;
    private ColorMap colorMap = ColorMapProvider.getColorMap(ColorMapID.JET_BLACK.displayName);
    private double brightness = 1;
    private double contrast = 1;
    private SpectrumCalibration calibration;
    private boolean panMode;

    /** Makes an empty chart. */
    public GramChart() {
        getChildren().addAll(yAxis, xAxis, imageView, selectionArea);
        setPrefSize(600, 300);
        xAxis.addListener(this::render);
        yAxis.addListener(this::render);
        updateLut();
    }

    /** The time axis. */
    public InstantAxis getXAxis() {
        return xAxis;
    }

    /** The frequency axis. */
    public FrequencyAxis getYAxis() {
        return yAxis;
    }

    /** The layer over the plot taking mouse selections. */
    public SelectionArea getSelectionArea() {
        return selectionArea;
    }

    /** The keeper of this chart's selections. */
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /** The colour bar, for the chart's user to place. */
    public Canvas getColorBar() {
        return colorBar;
    }

    /** The shown levels [frame][bin] in dB, or null. */
    public float[][] getData() {
        return data;
    }

    /** Shows levels [frame][bin] in dB, or none for null; their range sets the colours. */
    public void setData(float[][] data) {
        this.data = data;
        minLevel = Float.MAX_VALUE;
        maxLevel = -Float.MAX_VALUE;
        for (float[] frame : data == null ? new float[0][] : data) {
            for (float v : frame) {
                if (Float.isFinite(v)) {
                    minLevel = Math.min(minLevel, v);
                    maxLevel = Math.max(maxLevel, v);
                }
            }
        }
        render();
    }

    /** Sets frame count, frame duration (ns) and top frequency (Hz); shows all. */
    public void setGeometry(int frames, long frameNanos, double maxFrequency) {
        this.frameNanos = frameNanos;
        this.maxFrequency = maxFrequency;
        timeExtent = frames * frameNanos;
        xAxis.setMax(timeExtent);
        yAxis.setMax(maxFrequency);
    }

    /** Sets an LTSA's geometry and axis mode; keeps its params. */
    public void updateGramParams(int frames, LtsaParams p) {
        ltsaParams = p;
        bandLows = p.isHybridMilliDecades() ? Arrays.stream(BandTable.getMilliDecadeBandTable(p.getSampleRate()))
                .mapToDouble(band -> band[0]).toArray() : null;
        yAxis.setAxisMode(bandLows != null ? FrequencyAxis.AxisMode.HYBRIDMILLIDECADE : FrequencyAxis.AxisMode.LINEAR);
        setGeometry(frames, Math.round(1e9 * p.getNumAverages() * p.getHopSize() / p.getSampleRate()),
                p.getSampleRate() / 2.0);
    }

    /** The params of the shown LTSA, or null. */
    public LtsaParams getLtsaParams() {
        return ltsaParams;
    }

    /** Sets the time of the data's start. */
    public void setReferenceTime(Instant referenceTime) {
        xAxis.setReference(referenceTime);
        selectionArea.update();
    }

    /** The time of the data's start. */
    public Instant getReferenceTime() {
        return xAxis.reference;
    }

    /** The duration of the data, ns. */
    public long getTimeExtent() {
        return timeExtent;
    }

    /** The highest frequency, Hz. */
    public double getMaxFrequency() {
        return maxFrequency;
    }

    /** Sets the colour map of the levels. */
    public void setColorMap(ColorMap colorMap) {
        this.colorMap = colorMap;
        updateLut();
    }

    /** Sets the brightness (1: unchanged). */
    public void setBrightness(double brightness) {
        this.brightness = brightness;
        updateLut();
    }

    /** Sets the contrast (1: unchanged). */
    public void setContrast(double contrast) {
        this.contrast = contrast;
        updateLut();
    }

    /** Sets the calibration (or null) whose offset is added to the levels. */
    public void setCalibration(SpectrumCalibration calibration) {
        this.calibration = calibration;
        render();
    }

    /** The calibration, or null. */
    public SpectrumCalibration getCalibration() {
        return calibration;
    }

    /** The ARGB colour of a level (dB). */
    public int getColorArgb(float level) {
        double t = (level - minLevel) / (maxLevel - minLevel);
        return lut[(int) Math.max(0, Math.min(LUT_SIZE - 1, t * (LUT_SIZE - 1)))];
    }

    /** Zooms time about the centre (factor over 1 zooms in). */
    public void zoomX(double factor) {
        xAxis.zoom(factor);
    }

    /** Zooms frequency about the centre (factor over 1 zooms in). */
    public void zoomY(double factor) {
        yAxis.zoom(factor);
    }

    /** Shows the whole time range. */
    public void zoomAllX() {
        xAxis.zoomAll();
    }

    /** Shows the whole frequency range. */
    public void zoomAllY() {
        yAxis.zoomAll();
    }

    /** Shows the times from startNanos to endNanos after the reference. */
    public void setVisibleTimeRange(long startNanos, long endNanos) {
        xAxis.setRange(xAxis.toLine(startNanos), xAxis.toLine(endNanos));
    }

    /** Shows the frequencies from low to high Hz. */
    public void setVisibleFrequencyRange(double low, double high) {
        yAxis.setRange(low, high);
    }

    /** Sets whether mouse drags pan instead of selecting. */
    public void setPanMode(boolean panMode) {
        this.panMode = panMode;
    }

    /** Whether mouse drags pan. */
    public boolean isPanMode() {
        return panMode;
    }

    @Override
    protected void layoutChildren() {
        double w = Math.max(0, getWidth() - Y_AXIS_WIDTH);
        double h = Math.max(0, getHeight() - X_AXIS_HEIGHT);
        yAxis.resizeRelocate(0, 0, Y_AXIS_WIDTH, h);
        xAxis.resizeRelocate(Y_AXIS_WIDTH, h, w, X_AXIS_HEIGHT);
        imageView.relocate(Y_AXIS_WIDTH, 0);
        selectionArea.resizeRelocate(Y_AXIS_WIDTH, 0, w, h);
        render();
    }

    private void updateLut() {
        for (int i = 0; i < LUT_SIZE; i++) {
            Color c = colorMap.getColor((i / (LUT_SIZE - 1.0) - .5) * contrast + .5 + (brightness - 1) / 2);
            lut[i] = 0xFF000000 | (int) (c.getRed() * 255) << 16 | (int) (c.getGreen() * 255) << 8
                    | (int) (c.getBlue() * 255);
        }
        render();
    }

    private int bin(double hz, int bins) {
        if (bandLows == null) {
            return (int) Math.round(hz / maxFrequency * (bins - 1));
        }
        int i = Arrays.binarySearch(bandLows, hz);
        return i >= 0 ? i : -i - 2;
    }

    private void render() {
        int w = (int) xAxis.getWidth();
        int h = (int) yAxis.getHeight();
        selectionArea.update();
        paintColorBar(h);
        if (data == null || data.length == 0 || w <= 0 || h <= 0) {
            imageView.setImage(null);
            return;
        }
        int bins = data[0].length;
        int[] rowBins = new int[h + 1];
        for (int y = 0; y <= h; y++) {
            rowBins[y] = bin(yAxis.getValueForDisplay(y), bins);
        }
        int[] pixels = new int[w * h];
        long f0 = (long) Math.floor(xAxis.value(0) / frameNanos);
        for (int x = 0; x < w; x++) {
            // a pixel shows the loudest of the frames and bins it covers
            long f1 = (long) Math.floor(xAxis.value(x + 1) / frameNanos);
            for (int y = 0; y < h; y++) {
                float max = Float.NEGATIVE_INFINITY;
                for (long f = Math.max(f0, 0); f <= Math.min(Math.max(f0, f1 - 1), data.length - 1); f++) {
                    for (int b = Math.max(rowBins[y + 1], 0); b <= Math.min(Math.max(rowBins[y + 1], rowBins[y] - 1),
                            bins - 1); b++) {
                        max = Math.max(max, data[(int) f][b]);
                    }
                }
                if (max > Float.NEGATIVE_INFINITY) {
                    pixels[y * w + x] = getColorArgb(max);
                }
            }
            f0 = f1;
        }
        WritableImage image = new WritableImage(w, h);
        image.getPixelWriter().setPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), pixels, 0, w);
        imageView.setImage(image);
    }

    private void paintColorBar(int h) {
        colorBar.setHeight(h);
        GraphicsContext g = colorBar.getGraphicsContext2D();
        g.clearRect(0, 0, colorBar.getWidth(), h);
        if (data == null || h <= 0) {
            return;
        }
        for (int y = 0; y < h; y++) {
            int argb = lut[(int) ((h - 1 - y) * (LUT_SIZE - 1L) / Math.max(1, h - 1))];
            for (int x = 4; x < 18; x++) {
                g.getPixelWriter().setArgb(x, y, argb);
            }
        }
        double offset = calibration == null ? 0 : calibration.getOffset();
        g.setTextBaseline(VPos.CENTER);
        for (int i = 0; i <= 4; i++) {
            double y = Math.max(6, Math.min(h - 6, i * (h - 1) / 4.0));
            g.fillText(String.format("%.0f", maxLevel - i * (maxLevel - minLevel) / 4 + offset), 22, y);
        }
    }
}
