package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down of values (enum constants mostly), each shown by the label function. The
 * user's choices pass through {@link ListSelectionHandler}, which keeps the current and the
 * previous index and reports accepted changes to the listeners.
 *
 * @param <T> the type of the values
 */
public class EnumComboBox<T> extends Composite {

    /** The values, in the order shown. */
    final List<T> items = new ArrayList<>();

    /** The drop-down itself. */
    final Combo combo;

    /** Index of the value in force, -1 for none. */
    int selectedIndex = -1;

    /** Index of the value in force before the last accepted change by the user. */
    int previousIndex = -1;

    /** Checks that may refuse a value the user picks; the combo then falls back to the old one. */
    @SuppressWarnings("unchecked")
    final Predicate<Object>[] selectionGuards = new Predicate[0];

    private final Function<T, String> labeler;
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private boolean changedByUser;
    private boolean firing;

    /** Values shown by the label function, the given one selected (none when null). */
    public EnumComboBox(Composite parent, List<T> items, T selected, Function<T, String> labeler) {
        super(parent, SWT.NONE);
        this.labeler = labeler;
        setLayout(new FillLayout());
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.addSelectionListener(new ListSelectionHandler(this));
        setItems(items, selected);
    }

    /** Values shown by the label function, the first one selected. */
    public EnumComboBox(Composite parent, List<T> items, Function<T, String> labeler) {
        this(parent, items, items.isEmpty() ? null : items.get(0), labeler);
    }

    /** An empty drop-down; {@link #setItems} fills it. */
    public EnumComboBox(Composite parent, Function<T, String> labeler) {
        this(parent, new ArrayList<>(), null, labeler);
    }

    /** All constants of the enum, the given one selected. */
    public static <E extends Enum<E>> EnumComboBox<E> create(Composite parent, Class<E> type, E selected,
            Function<E, String> labeler) {
        return new EnumComboBox<>(parent, Arrays.asList(type.getEnumConstants()), selected, labeler);
    }

    /** Replaces the values and selects the given one (none when null or absent). */
    public void setItems(List<T> values, T selected) {
        T previous = getSelectedValue();
        items.clear();
        items.addAll(values);
        refreshLabels();
        select(selected);
        previousIndex = previous == null ? -1 : items.indexOf(previous);
    }

    /** Shows the labels again, for values whose label changed. */
    public void refreshLabels() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labeler.apply(items.get(i));
        }
        combo.setItems(labels);
        if (selectedIndex >= 0 && selectedIndex < labels.length) {
            combo.select(selectedIndex);
        }
    }

    public void refresh() {
        refreshLabels();
    }

    /** Selects the value without telling the listeners. */
    public void select(T value) {
        int index = items.indexOf(value);
        previousIndex = selectedIndex;
        selectedIndex = index;
        changedByUser = false;
        if (index >= 0) {
            combo.select(index);
        } else {
            combo.deselectAll();
        }
    }

    public void setSelectedValue(T value) {
        select(value);
    }

    public void setSelection(T value) {
        select(value);
    }

    /** The value in force, or null. */
    public T getSelectedValue() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public T getSelected() {
        return getSelectedValue();
    }

    public T getSelection() {
        return getSelectedValue();
    }

    /** The value in force before the last change the user made, or null. */
    public T getPreviousValue() {
        return previousIndex >= 0 && previousIndex < items.size() ? items.get(previousIndex) : null;
    }

    /** True when the value in force was picked by the user rather than set by the program. */
    public boolean isChangedByUser() {
        return changedByUser;
    }

    /** Tells the listeners of the value in force, as if the user had picked it. */
    public void fireSelectionChanged() {
        firing = true;
        try {
            notifyChanged(getSelectedValue());
        } finally {
            firing = false;
        }
    }

    /** Reports an accepted change to the listeners. */
    void notifyChanged(T value) {
        changedByUser = !firing;
        for (Consumer<T> listener : new ArrayList<>(listeners)) {
            listener.accept(value);
        }
    }

    public void addValueListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void addChangeListener(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void setSelectionHandler(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void setOnChange(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void addSelectionHandler(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void onSelection(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void onSelected(Consumer<T> listener) {
        addValueListener(listener);
    }

    public void setOnSelect(Consumer<T> listener) {
        addValueListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
