package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.AudioFileUtils;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.utils.FilenameComparator;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.RavenFileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to handle the drag and drop of files when Raven Expedition is
 * in the foreground.
 * 
 * Files (plural) are counted as audio files.
 * 
 *
 */
public class ExpeditionDragHandler {
    private static final Logger LOG =
            LoggerFactory.getLogger(ExpeditionDragHandler.class);

    ResourceBundle resources;

    /**
     * Set up our OnDragOver and OnDragDropped methods for receiving
     * LTSA, signal, table or audio files.
     * 
     * @param targetNode  The Node to listen for drag and drop. The OnDragOver
     * and OnDragDropped events are applied to this.
     * @param controller  The LtsaController that opens the dropped files.
     */
    public ExpeditionDragHandler(Node targetNode, LtsaController controller) {
        resources = Application.getLanguageManager().getResourceBundle("raven-core");
        targetNode.setOnDragOver((DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasFiles()) {
                List<File> files = db.getFiles();
                // Only the first file decides the LTSA, signal, table and directory cases, but any
                // file that is probably audio is enough to accept the drag. hasFiles() being true
                // means the list has at least one entry.
                if (RavenFileUtils.isRavenLtsa(files.get(0))
                        || RavenFileUtils.isRavenSignal(files.get(0))
                        || RavenFileUtils.isRavenTable(files.get(0))
                        || !files.stream().filter(AudioFileUtils::isProbablyAudioFile).toList().isEmpty()
                        || files.get(0).isDirectory()) {
                    event.acceptTransferModes(TransferMode.ANY);
                }
            }
            // Consumed whether or not a transfer mode was accepted.
            event.consume();
        });
        targetNode.setOnDragDropped((DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasFiles()) {
                try {
                List<File> files = db.getFiles();
                // The LTSA, signal and table cases apply only to a single dropped file. Several
                // files, even with an LTSA first, fall through to the audio branch.
                if ((files.size() == 1) && RavenFileUtils.isRavenLtsa(files.get(0))) {
                    File file = files.get(0);
                    LOG.debug("open ltsa {}", file.getName());
                    controller.openLtsa(file);
                    controller.onFitAllAction();
                    event.setDropCompleted(true);
                    event.consume();
                } else if ((files.size() == 1) && RavenFileUtils.isRavenSignal(files.get(0))) {
                    File file = files.get(0);
                    LOG.debug("open signal {}", file.getName());
                    //TODO we need to know if there is something already open
                    // 1) if ltsa, ask which signal to keep, presumably the open one
                    // 2) if signal ask about combine or new,... how do we make that general?
                    controller.newFromSignal(file);
                    event.setDropCompleted(true);
                    event.consume();
                } else if ((files.size() == 1) && RavenFileUtils.isRavenTable(files.get(0))) {
                    File file = files.get(0);
                    if (controller.isSignalLoaded()) {
                        controller.openTable(file, true);
                    }
                    // With no signal loaded the table is not opened and the drop is reported as
                    // not completed.
                    event.setDropCompleted(controller.isSignalLoaded());
                    event.consume();
                } else {
                    LOG.debug("opening {} files", files.size());
                    // Only audio files and directories are kept. Other dropped files are skipped
                    // without notice, and the result can be an empty list.
                    List<Path> audioFiles = files.stream().parallel()
                            .filter(AudioFileUtils::isProbablyAudioFile).map(File::toPath).toList();
                    List<Path> directories = files.stream().parallel()
                            .map(File::toPath)
                            .filter(p -> Files.isDirectory(p)).toList();
                    List<Path> paths = new ArrayList<>(audioFiles);

                    // Also collect the audio files found anywhere inside dropped directories.
                    for (Path p : directories) {
                        // Files.walk descends recursively and includes the directory itself. The
                        // try-with-resources closes the walk, and an IOException reaches the outer
                        // catch and its alert.
                        try (Stream<Path> walker = Files.walk(p)) {
                            List<Path> contents = walker.parallel()
                                    .map(Path::toFile)
                                    .filter(AudioFileUtils::isProbablyAudioFile)
                                    .map(File::toPath).toList();
                            paths.addAll(contents);
                        }
                    }

                    // Sorting after the merge orders the directly dropped files and the files
                    // found in directories together, by name.
                    paths.sort(new FilenameComparator());
                    controller.runSignalTask(SignalSourceBuilder.taskForList(paths, null, true));
                    event.setDropCompleted(true);
                    event.consume();
                }
                } catch (Exception e) {
                    // Any failure while opening shows a localized error alert on top of the log
                    // entry.
                    String header = resources.getString("error");
                    LOG.error("Error opening dropped files. {}", e.getLocalizedMessage());
                    RavenAlert.error(header, e.getLocalizedMessage()).showAndWait();
                }
            } else {
                event.setDropCompleted(false);
                event.consume();
            }
        });
    }

}
