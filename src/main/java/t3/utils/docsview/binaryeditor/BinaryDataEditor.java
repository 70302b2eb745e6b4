/*
 * Shows a byte array as Hex or Base64 text inside a composite with import, export, paste,
 * edit-in-place and reset buttons, each wired to a listener class that calls back into this
 * editor's package-visible fields and methods. setValue stores the bytes, previews at most the
 * first 128 of them encoded, and leaves edit mode. getValue returns the stored bytes, except while
 * the text is editable, when it decodes the text and replaces them. The encoding field must be set
 * before setValue runs, which the constructor does by selecting Hex. importFile reads a whole file
 * after size prompts, while exportFile writes on a separate thread and reports back through
 * SwtUtils.asyncExec.
 */
package t3.utils.docsview.binaryeditor;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.TextUtils;
import app.utils.NamedThread;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * The style argument reaches BinarySection as the subtype, not as an SWT style; the composite
 * itself is created with SWT.NONE.
 */
public class BinaryDataEditor extends BinarySection {

    /**
     * The maximum size for a binary data that MongoDB is willing to accept.
     */
    private static final int MAX_MONGO_SIZE = 16 * 1024 * 1024; // 16 megabytes

    /**
     * Read-only except while EditInPlaceListener has switched it on; getValue checks its editable
     * flag to decide whether to decode the text.
     */
    final Text dataText; // where the binary data is displayed
    private Button importButton; // import from a file
    private Button exportButton; // export to a file
    private final Button editInPlaceButton; // edit the binary data
    final Label sizeLabel; // shows the binary data size
    final Button hexButton; // choose Hex encoding
    final Button base64Button; // choose Base64 encoding

    /**
     * Used both to build the preview and to decode edited text, so it has to match the selected
     * radio button; only the constructor and EncodingSelectionListener reassign it.
     */
    BaseEncoding encoding = null;
    /**
     * Null until setValue runs or an in-place edit is decoded by getValue.
     */
    byte[] data;

    /**
     * Creates a BinaryDataEditor control.
     *
     * @param parent parent composite
     * @param style  binary subtype handled by this section
     */
    public BinaryDataEditor(Composite parent, int style) {
        super(parent, style);

        // Two columns: the text spans five rows of the first column, and the five buttons stack
        // one per row in the second.
        setLayout(
                GridLayoutBuilder.create()
                        .columns(2)
                        .equalWidth(false)
                        .margins(10, 10)
                        .spacing(0, 0)
                        .build()
        );

        dataText = new Text(this, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
        dataText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 5).grab(true, true).build());
        dataText.setEditable(false);

        importButton = new Button(this, SWT.NONE);
        importButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
        importButton.setText("Import file...");
        importButton.addSelectionListener(new ImportListener(this));

        exportButton = new Button(this, SWT.NONE);
        exportButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
        exportButton.setText("Export file...");
        exportButton.addSelectionListener(new ExportListener(this));

        Button pasteButton = new Button(this, SWT.NONE);
        pasteButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
        pasteButton.setText("Paste file");
        pasteButton.addSelectionListener(new PasteListener(this));

        editInPlaceButton = new Button(this, SWT.NONE);
        editInPlaceButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
        editInPlaceButton.setText("Edit in place");
        editInPlaceButton.addSelectionListener(new EditInPlaceListener(this));

        Button resetButton = new Button(this, SWT.NONE);
        resetButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(1, 1).grab(false, false).build());
        resetButton.setText("Reset");
        resetButton.addSelectionListener(new ResetListener(this));

        Composite encodingGroup = new Composite(this, SWT.NONE);
        encodingGroup.setLayout(
                GridLayoutBuilder.create()
                        .columns(2)
                        .equalWidth(false)
                        .margins(10, 10)
                        .spacing(0, 0)
                        .build()
        );
        // Spans both columns, so the radio pair sits below the text and the buttons.
        encodingGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).span(2, 1).grab(true, false).build());

        hexButton = new Button(encodingGroup, SWT.RADIO);
        hexButton.setText("Hex");
        // Only Hex has a listener; SWT sends selection events to both the radio losing and the one
        // gaining selection, so switching either way reaches EncodingSelectionListener.
        hexButton.addSelectionListener(new EncodingSelectionListener(this));

        base64Button = new Button(encodingGroup, SWT.RADIO);
        base64Button.setText("Base64");

        // Programmatic selection fires no event, so encoding is assigned by hand here and is
        // base16 before any setValue call.
        hexButton.setSelection(true);
        encoding = currentEncoding();

        sizeLabel = new Label(this, SWT.NONE);
        sizeLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).span(2, 1).grab(true, false).build());
        sizeLabel.setForeground(getDisplay().getSystemColor(33));
    }

    /**
     * Loads the given file as the binary data, asking for confirmation
     * when the file is large.
     *
     * @param file file handle
     */
    final void importFile(File file) {
        try {
            final long fileSize = Files.size(file.toPath());

            String msg = null;
            // With a limit of 16,777,216 bytes, a 20,000,000-byte file gets the limit warning, a
            // 150,000-byte file gets the size prompt, and exactly 100,000 bytes loads without
            // asking.
            if (fileSize >= MAX_MONGO_SIZE) {
                msg = String.format(
                        "The selected file's size is %s which exceeds MongoDB's formal limits of %s.%n%nDo you want to proceed anyway?",
                        TextUtils.formatSize(fileSize),
                        TextUtils.formatSize(MAX_MONGO_SIZE)
                );
            } else if (fileSize > 100000) {
                msg = String.format(
                        "The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
                        fileSize
                );
            }

            if (msg != null) {
                if (!DialogUtils.confirmOkCancel(getShell(), "Import File", msg)) {
                    return;
                }
            }

            // The whole file is read into memory; setValue also leaves any in-place edit,
            // discarding its text.
            setValue(com.google.common.io.Files.toByteArray(file));
        } catch (IOException e) {
            // Covers failures of both the size query and the read; the current data stays
            // unchanged.
            DialogUtils.showError(getShell(), "Import File", "Error accessing the file", e);
        }
    }

    /**
     * Writes the binary data to the given path on a background thread.
     */
final void exportFile(final String filepath) {
    // The write runs off the UI thread, so both dialogs are posted back through SwtUtils.asyncExec
    // instead of being opened from the worker.
    new NamedThread(() -> {
        try (final FileOutputStream fos = new FileOutputStream(filepath)) {
            fos.write(data);
        }
        catch(final Exception ioe) {
            SwtUtils.asyncExec(() -> DialogUtils.showError(getShell(), "Export File", "Error writing to file", ioe));
            // Returning here keeps the success message from also appearing after an error.
            return;
        }

        SwtUtils.asyncExec(() -> DialogUtils.showInfo(getShell(), "Export File", String.format("%d bytes exported to %s", data.length, filepath)));
    }, "exportFileFromField").start();
}
    /**
     * Gets the current value.
     *
     * @return current binary data
     */
    @Override
    public byte[] getValue() throws IllegalArgumentException {
        if (dataText.getEditable()) {
            String text = dataText.getText();
            // Guava's base16() decodes only uppercase digits, so typed "ff" becomes "FF" and
            // decodes to the single byte 0xFF.
            if(encoding.equals(BaseEncoding.base16()))
            {
                text = text.toUpperCase();
            }

            // Throws IllegalArgumentException on malformed text; EncodingSelectionListener catches
            // it. On success the decoded bytes overwrite data.
            data = encoding.decode(text);
        }

        // the text is decoded only while it is being edited in place
        return data;
    }

    @Override
    public void setValue(byte[] bytes) {
        this.data = bytes;

        // Leaves edit mode and re-enables the radios that EditInPlaceListener disabled.
        dataText.setEditable(false);
        hexButton.setEnabled(true);
        base64Button.setEnabled(true);

        // A 300-byte value keeps its first 128 bytes, shown in Hex as 256 characters followed by "
        // (...)"; a 50-byte value is shown whole with no marker.
        byte[] slice = Arrays.copyOfRange(bytes, 0, Math.min(128, bytes.length));

        String preview = encoding.encode(slice);
        if(slice.length < bytes.length)
        {
            preview += " (...)";
        }

        dataText.setText(preview);
        sizeLabel.setText(String.format("Binary data size: %d bytes", bytes.length));
        sizeLabel.setVisible(true);

        // Uses the same 1000-byte limit that EditInPlaceListener checks.
        editInPlaceButton.setEnabled(bytes.length <= 1000);
    }

    /**
     * Returns null when neither radio is selected.
     */
    protected BaseEncoding currentEncoding() {
        if (hexButton.getSelection()) {
            return BaseEncoding.base16();
        } else if (base64Button.getSelection()) {
            return BaseEncoding.base64();
        }

        return null;
    }
}
