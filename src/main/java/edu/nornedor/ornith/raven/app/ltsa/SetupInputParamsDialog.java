/*
 * LTSA setup dialog whose signal pane shows the signal's details and a line counting how many of
 * the signal's files exist on disk and how many are missing. The counts are computed once, when
 * the pane is built, and exposed through getters.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.ui.SignalInfoPanel;

import java.nio.file.Files;
import java.text.MessageFormat;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupInputParamsDialog extends SetupLTSADialog {
    private Label lblFilesFound;
    private SignalInfoPanel signalInfoPane;
    private int existFilesCount;
    private int nonExistFilesCount;

    private static final Logger LOG = LoggerFactory.getLogger(SetupInputParamsDialog.class);

    public SetupInputParamsDialog(SignalSource signal, String header) {
        super(signal, header);
    }

    /**
     * Runs from the superclass constructor before this class's field initializers. The fields it
     * assigns have no initializers, so the values set here are not overwritten afterwards.
     */
    @Override
    protected TitledPane createSignalTitlePane () {
        lblFilesFound = new Label();
        signalInfoPane = new SignalInfoPanel(signal);
        // With a null signal the counts stay 0 and the label stays empty.
        if (signal != null) {
            updateSignalValues(signal);
        }
        BorderPane p = new BorderPane();
        p.setCenter(signalInfoPane);
        lblFilesFound.setPadding(new Insets(5));
        p.setBottom(lblFilesFound);

        TitledPane t = new TitledPane(resourceBundle.getString("signal.info"), p);
        t.setCollapsible(true);

        return t;
    }

    private void updateSignalValues(SignalSource signal) {
        updateSignalFileList(signal);
        signalInfoPane.updateValues(signal);
    }

    private void updateSignalFileList(SignalSource signal) {
        existFilesCount = 0;
        nonExistFilesCount = 0;
        // Each listed file is checked for existence: three files with one missing give 2 and 1,
        // which are formatted into the file.summary pattern.
        for (SignalFile signalFile : signal.getFileList()) {
            if (Files.exists(signalFile.getFilePath())) {
                existFilesCount += 1;
            } else {
                nonExistFilesCount += 1;
            }
        }
        lblFilesFound.setText(MessageFormat.format(resourceBundle.getString("file.summary"), existFilesCount, nonExistFilesCount));
    }

    public int getExistFilesCount() {
        return existFilesCount;
    }

    public int getNonExistFilesCount() {
        return nonExistFilesCount;
    }
}
