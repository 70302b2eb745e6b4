package t3.eldanex.gui.hints;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The bar under a code editor: a toggle that turns the editor's auto-suggested hints on and off,
 * with its label, and a link to the language reference on the right.
 */
public class EditorHintBar extends Composite {

    private final CodeEditor editor;
    private final ToolBar hintHost;
    private final ToolItem hintToggle;
    private final Label hintLabel;
    private final Link referenceLink;

    /**
     * @param editor the editor whose hints the bar switches
     * @param indent left indent of the bar in pixels
     */
    public EditorHintBar(Composite parent, CodeEditor editor, int indent) {
        super(parent, SWT.NONE);
        this.editor = editor;
        setLayout(GridLayoutBuilder.createCompact().columns(3).spacing(4, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(indent, 0).build());

        hintHost = new ToolBar(this, SWT.FLAT);
        hintToggle = new ToolItem(hintHost, SWT.CHECK);
        hintToggle.setImage(ImageRegistry.getImage(IconName.AutoSuggest));

        hintLabel = new Label(this, SWT.NONE);
        hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());

        referenceLink = new Link(this, SWT.NONE);
        referenceLink.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
    }

    /** The editor whose hints the bar switches. */
    public CodeEditor getEditor() {
        return editor;
    }

    public ToolBar getHintHost() {
        return hintHost;
    }

    public ToolItem getHintToggleButton() {
        return hintToggle;
    }

    public Label getHintLabel() {
        return hintLabel;
    }

    /** The text beside the toggle, also its tool tip. */
    public void setHintText(String text) {
        hintLabel.setText(text);
        hintToggle.setToolTipText(text);
        layout(true);
    }

    public void setHintToggleTooltip(String text) {
        hintToggle.setToolTipText(text);
    }

    /** Listens on the toggle (SWT.Selection for clicks). */
    public void addHintToggleListener(int eventType, Listener listener) {
        hintToggle.addListener(eventType, listener);
    }

    public void addHintListener(int eventType, Listener listener) {
        addHintToggleListener(eventType, listener);
    }

    public void addAction(int eventType, Listener listener) {
        addHintToggleListener(eventType, listener);
    }

    /** The text of the reference link. */
    public void setReferenceText(String text) {
        referenceLink.setText("<a>" + text + "</a>");
        layout(true);
    }

    public void setLinkText(String text) {
        setReferenceText(text);
    }

    public void setQuickReferenceTooltip(String text) {
        referenceLink.setToolTipText(text);
    }

    /** Listens on the reference link (SWT.Selection for clicks). */
    public void addReferenceListener(int eventType, Listener listener) {
        referenceLink.addListener(eventType, listener);
    }

    public void addQuickReferenceListener(int eventType, Listener listener) {
        addReferenceListener(eventType, listener);
    }

    public void addLinkAction(int eventType, Listener listener) {
        addReferenceListener(eventType, listener);
    }
}
