/*
 * Builds one radio choice in its own Composite and keeps it in step with the other choices of its
 * OptionPanel. SWT groups radio buttons only when they share a parent, so this option asks the
 * panel to deselect the rest whenever it becomes selected. That happens either through the
 * button's listener or through setSelected, and in both cases the panel acts before anything else.
 */
package t3.utils.export.gui.wizard.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * One choice of an {@link OptionPanel}: a radio button with the option's title and, below it, its
 * description. Listeners hear only the user's selections, not {@link #setSelected(boolean)}.
 */
public class RadioOption {
    private final OptionPanel panel;
    private final Composite container;
    private final GridData containerLayoutData;
    private final Button button;
    private final Label description;
    private final List<Consumer<RadioOption>> listeners = new ArrayList<>();

    public RadioOption(OptionPanel panel, ExportOption option) {
        this.panel = panel;
        container = new Composite(panel, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        containerLayoutData = GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build();
        container.setLayoutData(containerLayoutData);

        button = new Button(container, SWT.RADIO);
        button.setText(option.getTitle());
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT also sends a selection event to the radio button that is losing its
                // selection; this check stops that event from clearing the other options or
                // notifying listeners.
                if (button.getSelection()) {
                    // The panel deselects the others first, so listeners already see exactly one
                    // selected option.
                    panel.selected(RadioOption.this);
                    for (Consumer<RadioOption> listener : listeners) {
                        listener.accept(RadioOption.this);
                    }
                }
            }
        });

        description = new Label(container, SWT.WRAP);
        description.setText(option.getDescription());
        description.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false)
                .indent(20, 0).build());
        // Registering with the panel lets another option's selection reach deselect here.
        panel.add(this);
    }

    public void addSelectionListener(Consumer<RadioOption> listener) {
        listeners.add(listener);
    }

    /** Selects (and deselects the panel's other options) or deselects this option. */
    public void setSelected(boolean selected) {
        // A programmatic setSelection fires no selection event, so the panel has to be told
        // directly; deselecting leaves the other options as they are.
        button.setSelection(selected);
        if (selected) {
            panel.selected(this);
        }
    }

    /**
     * Called only by the panel, and silent for the same reason, so deselection never reaches this
     * option's listeners.
     */
    void deselect() {
        button.setSelection(false);
    }

    public void focus() {
        button.setFocus();
    }

    public boolean isEnabled() {
        return button.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        // The description is disabled along with the button, so the whole option greys out.
        button.setEnabled(enabled);
        description.setEnabled(enabled);
    }

    public void setVisible(boolean visible) {
        // Hiding alone still leaves the container's space in the grid unless the caller also sets
        // exclude on getContainerLayoutData.
        container.setVisible(visible);
    }

    /** The layout data of the option's container, e.g. to exclude a hidden option. */
    public GridData getContainerLayoutData() {
        return containerLayoutData;
    }
}
