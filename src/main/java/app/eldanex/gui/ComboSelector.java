/*
 * Builds a labelled combo inside the given composite whose entries are the keys of a filter-value
 * map, and keeps its selection in step with the owner's stored value for one filter constant.
 * Selections go to a ComboFilterListener and focus events go to a PanelFocusListener. A refresh
 * handler registered on the owner picks the matching entry again whenever the owner's update
 * listeners run.
 */
package app.eldanex.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;

final class ComboSelector {
    ComboSelector(CollationEditor owner, Composite composite, String filterName, String filterConstantName, Map<String, Object> filterValues, String id) {
        this.owner = owner;
        key = id;
        label = new Label(composite, SWT.NONE);
        this.label.setText(filterName);
        combo = (Combo) WidgetFactory2.COMBO.create(composite);
        combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        filterValues.forEach((name, value) -> {
            combo.add(name);
        });
        ComboFilterListener filterListener = new ComboFilterListener(this, owner, filterValues, filterConstantName);
        combo.addSelectionListener(filterListener);
        combo.addFocusListener(new PanelFocusListener(this, owner));
        Runnable refreshHandler = () -> {
            Object currentValue = owner.values.get(filterConstantName);
            // Finds the first map key whose value equals the owner's current value and takes that
            // key's index among the combo items, which were added in the map's iteration order.
            // With no match, the first item (index 0) is chosen. Example: for a map {A=1, B=2} and
            // a current value of 2, index 1 is selected.
            int selection = filterValues.entrySet().stream()
                    .filter(e -> Objects.equals(e.getValue(), currentValue))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .map(s -> Lists.newArrayList(combo.getItems()).indexOf(s))
                    .orElse(0);
            combo.select(selection);
            // Calls the filter listener directly with a null event, so a refresh is handled the
            // same way as a selection made in the combo.
            filterListener.widgetSelected(null);
        };
        owner.updateListeners.add(refreshHandler);
        // Runs once right away, so the combo shows the current value as soon as it is built.
        refreshHandler.run();
    }

    void setEnabled(boolean b) {
        combo.setEnabled(b);
    }


    int getSelectionIndex() {
        return combo.getSelectionIndex();
    }


    private final Label label;
    final Combo combo;
    final String key;
    final CollationEditor owner;
}
