/*
 * Header panel that shows either a link inviting the user to pick a connection or, once one is
 * set, an icon, a connection label and a switch link. The two views are composites in one
 * StackLayout; setConnection brings the detail view to the top and reset returns to the link. The
 * label text comes from the subclass's formatLabel and is kept in fullText, from which
 * fitLabelText cuts a shorter version on each resize so the label fits beside the other controls.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionIcons;
import app.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class ConnectionInfoPanel extends Composite {
    private final Label nameLabel;
    private final Composite nameComposite;
    private final Composite detailComposite;
    private final StackLayout stackLayout;
    private final Label iconLabel;
    private final Link connectLink;
    private final Link switchLink;
    /**
     * Untrimmed label text; null means no connection is shown, which makes fitLabelText do
     * nothing.
     */
    private String fullText = null;

    public ConnectionInfoPanel(Composite parent, ConnectionActions actions, String emptySelectionText, String imgPath) {
        super(parent, SWT.NONE);
        GridLayout grid = GridLayoutBuilder.create().build();
        setLayout(grid);
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        stackLayout = new StackLayout();
        topComposite.setLayout(stackLayout);

        // Phase 1: show empty connection panel (aka nameComposite)
        nameComposite = new Composite(topComposite, SWT.NONE);
        nameComposite.setLayout(GridLayoutBuilder.create().build());

        connectLink = new Link(nameComposite, SWT.NONE);
        // The whole text sits inside the link markup, so all of it is clickable; selection goes to
        // NoticeLinkListener with the panel's actions.
        connectLink.setText("<a>" + emptySelectionText + "</a>");
        connectLink.addSelectionListener(new NoticeLinkListener(this, actions));
        connectLink.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());

        // Phase 2: show when the connection was selected by the user
        detailComposite = new Composite(topComposite, SWT.NONE);
        // Three columns hold the icon, the name label and the switch link in one row.
        detailComposite.setLayout(GridLayoutBuilder.create().columns(3).build());

        iconLabel = new Label(detailComposite, SWT.NONE);
        iconLabel.setImage(ImageLoader.load(imgPath));
        nameLabel = new Label(detailComposite, SWT.NONE);
        nameLabel.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        // Each resize refits the label text to the new width.
        addListener(SWT.Resize, e -> refresh());

        switchLink = new Link(detailComposite, SWT.NONE);
        switchLink.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
        // Only the words inside the anchor form the link; the parentheses stay plain text.
        switchLink.setText("(<a>Switch connection</a>)");
        switchLink.addSelectionListener(new SwitchConnectionListener(this, actions));
        // The empty-state view stays on top until setConnection is called.
        stackLayout.topControl = nameComposite;
        refresh();
    }

    public void refresh() {
        // fitLabelText reads the detail composite's bounds, so it is scheduled through
        // SwtUtils.runWhenResized instead of called here.
        SwtUtils.runWhenResized(this, this::fitLabelText);
    }

    public void fitLabelText() {
        if (fullText != null) {
            // The GC measures text in the label's font; it holds a native resource, hence the
            // dispose in the finally block.
            GC gc = new GC(nameLabel);
            try {
                // Get the width of the text in the label
                int textWidth = gc.textExtent(fullText).x;
                
                // Get the width available for the label
                int labelWidth = detailComposite.getBounds().width
                        - iconLabel.getImage().getBounds().width 
                        - GridLayout.class.cast(detailComposite.getLayout()).marginLeft
                        - GridLayout.class.cast(detailComposite.getLayout()).marginRight
                        - (GridLayout.class.cast(detailComposite.getLayout()).marginWidth * 2)
                        - GridLayout.class.cast(detailComposite.getLayout()).horizontalSpacing
                        - gc.textExtent("(<a>disconnect</a>)").x;
                
                // Check if the width of the text is greater than the width of the label
                if (textWidth > labelWidth) {
                    // offset counts characters cut from the end, and each pass asks
                    // TextUtils.prefix for one character less until the width is within labelWidth
                    // minus 2 pixels; e.g. 40 characters with room for 30 ends at offset 10. The
                    // offset check stops at an empty prefix even when labelWidth is zero or
                    // negative.
                    int offset = 0;
                    String fittedText = TextUtils.prefix(fullText, fullText.length() - offset);
                    int fittedTextWidth = gc.textExtent(fittedText).x;
                    while (fittedTextWidth > (labelWidth - 2) && offset < fullText.length()) {
                        offset++;
                        fittedText = TextUtils.prefix(fullText, fullText.length() - offset);
                        fittedTextWidth = gc.textExtent(fittedText).x;
                    }
                    nameLabel.setText(fittedText);
                    // The width hint pins the label to the measured text plus the same 2 pixels,
                    // so the grid gives it exactly that width.
                    GridData.class.cast(nameLabel.getLayoutData()).widthHint = gc.textExtent(fittedText).x + 2;
                }                else {
                    nameLabel.setText(fullText);
                    GridData.class.cast(nameLabel.getLayoutData()).widthHint = gc.textExtent(nameLabel.getText()).x + 2;
                }
                // Relayout of the detail row applies the new text and width hint.
                detailComposite.layout(true, true);
            } finally {
                gc.dispose();
            }
        }
    }

    public void reset() {
        stackLayout.topControl = nameComposite;
        // Clearing fullText stops later resizes from rewriting the hidden label.
        fullText = null;
        layout(true, true);
    }

    public void setConnection(OpenConnection cm, String dbName, String schemaName) {
        Connection2 conn = cm.getConnection();
        String name = conn.getName();
        // The same formatted text goes to the label and to fullText, so fitLabelText can later
        // trim from the full version.
        nameLabel.setText(formatLabel(name, dbName, schemaName));
        fullText = formatLabel(name, dbName, schemaName);
        nameLabel.setToolTipText(conn.getDescription());
        // The read-only icon is chosen only when the READ_ONLY_LOCK feature is on and the
        // connection is read-only.
        iconLabel.setImage(ConnectionIcons.getIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && conn.isReadOnly()));
        SwtUtils.refreshLayout(nameLabel);
        stackLayout.topControl = detailComposite;
        refresh();
        layout(true, true);
    }

    public abstract String formatLabel(String name, String dbName, String schemaName);

    @Override
    public void setBackground(Color color) {
        // Children get the same color one by one, so the nested composites, labels and links match
        // the panel.
        super.setBackground(color);
        nameLabel.setBackground(color);
        nameComposite.setBackground(color);
        detailComposite.setBackground(color);
        iconLabel.setBackground(color);
        connectLink.setBackground(color);
        switchLink.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        nameLabel.setForeground(color);
        nameComposite.setForeground(color);
        detailComposite.setForeground(color);
        iconLabel.setForeground(color);
        connectLink.setForeground(color);
        switchLink.setForeground(color);
    }
}
