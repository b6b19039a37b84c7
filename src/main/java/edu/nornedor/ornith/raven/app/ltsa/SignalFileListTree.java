package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs and contains a javafx TreeView corresponding to the set of files
 * in a SignalSource, with a handler for file selection specified via a
 * listener; when a user clicks on a SignalFile, the listener with the
 * SignalFile argument is invoked.
 */
public class SignalFileListTree {
    private SignalSource signal = null;
    private TreeView<String> treeView = null;
    private final ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "LTSA", Locale.getDefault());
    
    private static final Logger LOG = LoggerFactory.getLogger(
            SignalFileListTree.class);

    public interface SignalFileSelectedListener {
        void onSignalFileSelected(SignalFile sigFile);
    }
    
    public SignalFileListTree(SignalSource sig, SignalFileSelectedListener
            listener) {
        
        TreeItem<String> rootItem = new TreeItem<>(resourceBundle.getString("raven.signal.file.list"));
        treeView = new TreeView<>(rootItem);
        
        // Populate the TreeView with the provided list of files
        if (sig != null) {
            // The root label becomes the common root path. getFullPath and populateTreeView both
            // rely on this text. Without a signal, the label keeps the resource string.
            treeView.getRoot().setValue(sig.getCommonRootPath().toString());
            signal = sig;
            // This must come after the root value is set, because populateTreeView strips that
            // value's length from each directory.
            populateTreeView(rootItem, sig.getFileList());
        }
        
        // Add a listener to handle file selection
        treeView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Selection becomes null when it is cleared, including by the mouse handler below.
            // Such events are ignored.
            if (newValue != null) {
                LOG.info("Selected item: {}",newValue.getValue());
                // The listener can receive null when the path no longer exists or matches no
                // signal file.
                listener.onSignalFileSelected(findSignalFile(newValue));
            }
        });

        // Clearing and reselecting makes the selection listener fire again when the already
        // selected item is clicked. The clear step fires with null, which is ignored.
        treeView.setOnMouseClicked(event -> {
            TreeItem<String> selectedItem = treeView.getSelectionModel().getSelectedItem();
            if (selectedItem!=null){
                treeView.getSelectionModel().clearSelection();
                treeView.getSelectionModel().select(selectedItem);
            }
        });
    }
    
    // Given the selected Item, find the corresponding SignalFile given the
    // SignalFiles in the Signal object
    private SignalFile findSignalFile(TreeItem<String> selectedItem) {

        // getFullPath appends a trailing separator. Paths.get does not keep it.
        Path val = Paths.get(getFullPath(selectedItem));
        File fullPath = val.toFile();

        LOG.info("Selected item Full Path:{}",val);
        
        // A missing file or directory yields null rather than an exception.
        if (!fullPath.exists()) {
            LOG.error("Selected File/directory doesn't exist: {}",
                    val);
            return null;
        }

        SignalFile foundSignalFile = null;

        // Check if selectedItem is a directory or file
        if (fullPath.isDirectory()) {
            // For a directory, return the first signal file found among its
            // entries in name order
            File[] files = fullPath.listFiles(); // Retrieve all files and
                                                 // directories in the selected
                                                 // directory

            if (files != null) {
                // listFiles gives no order guarantee. Sorting by name makes "first signal file in
                // the directory" repeatable. Subdirectories are not searched.
                Arrays.sort(files, Comparator.comparing(File::getName)); // Sort them by name
                for (File f : files){
                    for (SignalFile s : signal.getFileList()) {
                        // Path equality is exact, so signal file paths must have the same form as
                        // paths rebuilt from tree labels.
                        if (s.getFilePath().equals(f.toPath())) {
                            foundSignalFile = s;
                            break;
                        }
                    }
                    if (foundSignalFile != null)
                        break;
                }
            }
        }else {
            // Check if selectedItem is in the list of SignalFiles
            for (SignalFile s : signal.getFileList()) {
                if (s.getFilePath().equals(fullPath.toPath())) {
                    foundSignalFile = s;
                    break;
                }
            }
        }
        
        return foundSignalFile;

    }
    /**
     * Walks up to the root, prefixing each label plus a separator. For example, root "/data" and
     * child "a.wav" give "/data/a.wav/".
     */
    private String getFullPath(TreeItem<String> item) {
        StringBuilder path = new StringBuilder();
        TreeItem<String> current = item;

        while (current != null) {
            path.insert(0, current.getValue() + FileSystems.getDefault().getSeparator());
            current = current.getParent();
        }

        return path.toString();
    }

    /**
     * Only one level of grouping is made. Root "/data" and file "/data/s1/d2/a.wav" give a parent
     * labelled "/s1/d2", keeping its leading separator.
     */
    private void populateTreeView(TreeItem<String> rootItem, ArrayList<SignalFile> fileList) {
        for (SignalFile signalFile : fileList) {
            TreeItem<String> item = new TreeItem<>(signalFile.getFilePath().getFileName().toString());
            // A bare file name without a separator goes directly under the root.
            if (signalFile.getFilePath().toString().contains(File.separator)) {
                String f = signalFile.getFilePath().toString().substring(0, signalFile.getFilePath().toString().lastIndexOf(File.separator));
                // Each file's directory must begin with the root label's text, because that many
                // leading characters are cut off.
                String parentDir = f.substring(rootItem.getValue().length());

                // An empty remainder means the file sits directly in the root directory.
                if (!parentDir.isEmpty()) { // Group the file under an item named by its directory path relative to the root
                    TreeItem<String> parentItem = findOrCreateParentItem(rootItem, parentDir);
                    parentItem.getChildren().add(item);
                } else { // Its parent is directly under root
                    rootItem.getChildren().add(item);
                }
            } else {
                rootItem.getChildren().add(item);
            }
        }
    }

    /**
     * The linear search by label means files sharing a directory reuse one parent item. A new
     * parent is appended at the end.
     */
    private TreeItem<String> findOrCreateParentItem(TreeItem<String> rootItem, String parentDir) {
        for (TreeItem<String> child : rootItem.getChildren()) {
            if (child.getValue().equals(parentDir)) {
                return child;
            }
        }

        // If the parent directory doesn't exist, create it
        TreeItem<String> newParent = new TreeItem<>(parentDir);
        rootItem.getChildren().add(newParent);
        return newParent;
    }

    public SignalSource getSignal() {
        return signal;
    }

    public TreeView<String> getTreeView() {
        return treeView;
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

}
