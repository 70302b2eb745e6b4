/*
 * Builds a two-column row with a single-line text and a push button, then wires three listeners
 * that share the text field. Typing reaches the path listeners, Enter reaches the selection
 * callback, and the button runs the builder's browse action or a dialog chosen from the builder's
 * flags. A browse result first goes through setPath and only then to the selection callback. The
 * browse listener keeps the builder object itself, so the flags are read again on each click.
 */
package app.utils.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A path text field with a browse button. The selection callback gets each path chosen with the
 * button or confirmed with Enter; the {@link #onPathChanged} listeners get every edit of the text.
 * Without a browse action of its own, the button opens a folder or file chooser as the builder's
 * flags say.
 */
public class PathSelector extends Composite {

    private final Text pathText;
    private final Button browseButton;
    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private final List<Consumer<String>> pathListeners = new ArrayList<>();

    private PathSelector(Builder builder) {
        super(builder.parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
        pathText = new Text(this, SWT.BORDER | SWT.SINGLE);
        pathText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        browseButton = new Button(this, SWT.PUSH);
        browseButton.setText("Browse...");
        pathText.addModifyListener(new PathModifyListener());
        // For a single-line Text, SWT sends widgetDefaultSelected when Enter is pressed, so this
        // is the Enter confirmation.
        pathText.addSelectionListener(new EnterListener(builder.onSelected));
        browseButton.addSelectionListener(new BrowseListener(builder));
    }

    public static Builder builder(Composite parent, Consumer<String> onSelected, Supplier<String> browseAction) {
        return new Builder(parent, onSelected, browseAction);
    }

    public String getPath() {
        return pathText.getText();
    }

    public void setPath(String path) {
        // SWT's Text.setText sends a Modify event, so a path set here also reaches every
        // onPathChanged listener.
        pathText.setText(path == null ? "" : path);
    }

    public void setButtonText(String text) {
        browseButton.setText(text);
        // Lays out again so the button's width follows the new text.
        layout(true);
    }

    /** Adds a listener for every change of the path text. */
    public void onPathChanged(Consumer<String> listener) {
        pathListeners.add(listener);
    }

    /** The chooser the button opens when the builder has no browse action. */
    private static String openDefaultChooser(Builder builder) {
        // The folder dialog is used only when folders are on and files are off. With both on, as
        // with the defaults files=true and folders=false, the code falls through to a file dialog.
        if (builder.folders && !builder.files) {
            return new DirectoryDialog(builder.parent.getShell()).open();
        }
        int style = builder.save ? SWT.SAVE : SWT.OPEN;
        if (builder.multiple) {
            style |= SWT.MULTI;
        }
        FileDialog dialog = new FileDialog(builder.parent.getShell(), style);
        String first = dialog.open();
        String[] names = dialog.getFileNames();
        // A cancelled dialog, a single-choice builder or a single pick returns open()'s result
        // unchanged.
        if (first == null || !builder.multiple || names.length <= 1) {
            return first;
        }
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            // With SWT.MULTI, getFileNames gives bare names that are relative to the dialog's
            // filter path, so each name is joined onto that folder.
            paths.add(new File(dialog.getFilterPath(), name).getPath());
        }
        // For example, filter path /tmp with names a.txt and b.txt gives "/tmp/a.txt:/tmp/b.txt"
        // on a platform whose separator is ':'.
        return String.join(File.pathSeparator, paths);
    }

    private final class PathModifyListener implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e) {
            for (Consumer<String> listener : pathListeners) {
                listener.accept(pathText.getText());
            }
        }
    }

    private final class EnterListener extends SelectionAdapter {
        private final Consumer<String> onSelected;

        EnterListener(Consumer<String> onSelected) {
            this.onSelected = onSelected;
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            onSelected.accept(pathText.getText());
        }
    }

    private final class BrowseListener extends SelectionAdapter {
        private final Builder builder;

        BrowseListener(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // A browse action, when given, replaces the dialog entirely, and the builder's flags
            // are then ignored.
            String chosen = builder.browseAction != null ? builder.browseAction.get() : openDefaultChooser(builder);
            // null means the chooser was cancelled
            if (chosen != null) {
                // The path is set before the callback runs, so getPath already returns the chosen
                // path inside the callback.
                setPath(chosen);
                builder.onSelected.accept(chosen);
            }
        }
    }

    /**
     * Sets what the default chooser may pick: files, folders, a new file to save, several files.
     */
    public static final class Builder {
        private final Composite parent;
        private final Consumer<String> onSelected;
        private final Supplier<String> browseAction;
        /**
         * Files start on and the other flags off, so a builder left as it is gives a single-file
         * open dialog.
         */
        private boolean files = true;
        private boolean folders;
        private boolean save;
        private boolean multiple;

        Builder(Composite parent, Consumer<String> onSelected, Supplier<String> browseAction) {
            this.parent = parent;
            this.onSelected = onSelected;
            this.browseAction = browseAction;
        }

        public Builder files(boolean files) {
            this.files = files;
            return this;
        }

        public Builder folders(boolean folders) {
            this.folders = folders;
            return this;
        }

        public Builder save(boolean save) {
            this.save = save;
            return this;
        }

        public Builder multiple(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public PathSelector build() {
            return new PathSelector(this);
        }
    }
}
