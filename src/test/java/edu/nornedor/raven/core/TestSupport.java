package edu.nornedor.raven.core;

import edu.nornedor.ornith.raven.app.ltsa.LtsaIdentity;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javafx.application.Platform;

import org.testfx.api.FxToolkit;

/**
 * Shared test helpers: the application instance, the FX toolkit and generated sound files.
 */
public final class TestSupport {
    /**
     * Set once the Application is made; later calls reuse it.
     */
    private static boolean appMade;

    private TestSupport() {
    }

    /** Makes the one Application, once. */
    public static synchronized void initApplication() {
        if (!appMade) {
            new Application(new LtsaIdentity());
            appMade = true;
        }
    }

    /** Starts the FX toolkit (headless in the build) and the application. */
    public static void startFx() throws Exception {
        // Every test may call this; the toolkit is launched only on the first call.
        FxToolkit.registerPrimaryStage();
        initApplication();
    }

    /** Runs the callable on the FX thread and waits for its result. */
    public static <T> T onFx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        // This blocks until the FX thread has run the task, so calling it from the FX thread would
        // wait forever. A throw in the callable comes back as an ExecutionException.
        return task.get();
    }

    /** Builds the signal of the files as the program does, gaps not padded. */
    public static SignalSource signalOf(Path... files) throws Exception {
        // The task runs on the calling thread.
        var task = SignalSourceBuilder.taskForList(List.of(files), null, false);
        task.run();
        return task.get().signal();
    }

    /** Writes a 16-bit WAV holding a sine tone on every channel. */
    public static Path writeTone(Path file, float sampleRate, int channels, double seconds, double freqHz,
                                 double amp) throws IOException {
        // For example, 8000 Hz for 0.2 s gives 1600 frames, with two bytes per sample on each
        // channel.
        int frames = (int) Math.round(seconds * sampleRate);
        ByteBuffer buf = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // amp must stay within -1 to 1, or the short cast wraps.
            short s = (short) Math.round(amp * 32767 * Math.sin(2 * Math.PI * freqHz * i / sampleRate));
            for (int c = 0; c < channels; c++) {
                buf.putShort(s);
            }
        }
        // Signed and little-endian, matching the buffer.
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(buf.array()), format, frames)) {
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, file.toFile());
        }
        return file;
    }
}
