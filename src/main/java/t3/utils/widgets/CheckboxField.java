package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;

/**
 * A check box with three states: checked, unchecked and the greyed middle state that the program
 * sets when only part of what it stands for is on. A click toggles between checked and unchecked.
 */
public class CheckboxField extends Composite {

    private final Button button;
    private final List<Consumer<TriState>> listeners = new ArrayList<>();
    private TriState state = TriState.FALSE;

    public CheckboxField(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.CHECK);
        button.addSelectionListener(new ActionSelectionListener(this));
    }

    /** Checked becomes unchecked, anything else checked; the listeners hear of it. */
    public void toggle() {
        setState(state == TriState.TRUE ? TriState.FALSE : TriState.TRUE);
        for (Consumer<TriState> listener : new ArrayList<>(listeners)) {
            listener.accept(state);
        }
    }

    /** Shows the state, without telling the listeners. */
    public void setState(TriState state) {
        this.state = state;
        button.setSelection(state != TriState.FALSE);
        button.setGrayed(state == TriState.MIDDLE);
    }

    public TriState getState() {
        return state;
    }

    public TriState getValue() {
        return state;
    }

    public Button getButton() {
        return button;
    }

    /** The listener hears each state the user clicks the box into. */
    public void addStateListener(Consumer<TriState> listener) {
        listeners.add(listener);
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        button.setToolTipText(tip);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        button.setBackground(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
