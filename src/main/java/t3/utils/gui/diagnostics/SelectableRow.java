/*
 * Builds one choice row as a two-column composite: a radio button and the title on top, then an
 * empty spacer and an italic, wrapping description, so the description lines up under the title. A
 * click on the radio button, the title or the description each routes to the same callback through
 * its own listener. The row also exposes a text key paired with its composite.
 */
package t3.utils.gui.diagnostics;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SelectableRow {
    final Button checkbox;
    private Composite container;
    private String key;

    public SelectableRow(Composite parent, String title, String description, Runnable callback) {
        this.container = new Composite(parent, SWT.NONE);
        this.container.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).spacing(0, 0).numColumns(2).create());
        this.container.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

        // The key joins title and description with a space, e.g. "Proxy" and "Use system settings"
        // give "Proxy Use system settings"; rows with the same title and description share a key.
        this.key = title + " " + description;

        // Each radio button is the only one in its own container, so SWT's automatic radio
        // grouping does not clear buttons in other rows.
        this.checkbox = new Button(this.container, SWT.RADIO);
        this.checkbox.addSelectionListener(new RunnableSelectionListener(this, callback));

        Label titleLabel = new Label(this.container, SWT.NONE);
        titleLabel.setText(title);
        titleLabel.addMouseListener(new RowClickHandler(this, callback));

        // The empty label fills the first column of the second grid row, pushing the description
        // under the title.
        Label emptyLabel = new Label(this.container, SWT.NONE);
        emptyLabel.setText("");

        Label descriptionLabel = new Label(this.container, SWT.WRAP);
        descriptionLabel.setFont(JFaceResources.getFontRegistry().getItalic("org.eclipse.jface.defaultfont"));
        descriptionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        descriptionLabel.setText(description);
        descriptionLabel.addMouseListener(new SelectOnMouseDown(this, callback));
    }

    public void setChecked(boolean isChecked) {
        this.checkbox.setSelection(isChecked);
    }

    public Pair toPair() {
        return new Pair(this.key, this.container);
    }

    public boolean isDisposed() {
        return this.checkbox.isDisposed();
    }

    public boolean isChecked() {
        return this.checkbox.getSelection();
    }
}
