/*
 * Lists shortcut categories and commands in a two-column tree and lets the user pick which of a
 * command's key combinations is its shortcut. This page is both the viewer's input and its content
 * provider's argument, and the shortcut column asks Bindings for each command's stroke. The
 * context menu is rebuilt from the selected command each time it shows, and each item hands the
 * command and stroke to a BindKeyStrokeListener. apply loads the overrides from the preferences,
 * save writes them back, and resetToDefaults only clears them in memory.
 */
package t3.utils.gui.collectionview.prefs;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import org.pmw.tinylog.Logger;

import t3.utils.fields.CommandId;
import t3.utils.fields.KeyStroke;
import t3.utils.fields.ShortcutCategory;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Keymap page: the commands by category with their shortcut. A command with several key
 * combinations can be given any of them as its shortcut from the row's context menu; the choices
 * are stored as overrides of the first combination.
 */
public class ShortcutsEditor extends FilterablePanel {

    /**
     * Holds the in-memory overrides that the shortcut column reads; changes reach the preferences
     * only through save.
     */
    final Bindings bindings = new Bindings();
    private TreeViewer viewer;

    public ShortcutsEditor(Composite parent) {
        super(parent);
    }

    /**
     * Returns every category in enum declaration order, as a fixed-size list.
     */
    List<ShortcutCategory> getCategories() {
        return Arrays.asList(ShortcutCategory.values());
    }

    List<CommandId> getCommands() {
        return Arrays.asList(CommandId.values());
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        addEntry(() -> {
            String text = "Keyboard shortcuts (right-click a command to choose its shortcut)";
            Label label = new Label(composite, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });

        viewer = new TreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.DEFAULT, 300).build());
        TreeViewerColumn commandColumn = new TreeViewerColumn(viewer, SWT.NONE);
        commandColumn.getColumn().setText("Command");
        commandColumn.getColumn().setWidth(320);
        commandColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Any row that is not a command is taken to be a category.
                return element instanceof CommandId ? ((CommandId) element).getDescription()
                    : ((ShortcutCategory) element).getDisplayString();
            }
        });
        TreeViewerColumn shortcutColumn = new TreeViewerColumn(viewer, SWT.NONE);
        shortcutColumn.getColumn().setText("Shortcut");
        shortcutColumn.getColumn().setWidth(160);
        shortcutColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CommandId) {
                    KeyStroke stroke = bindings.get((CommandId) element);
                    // A command with no key combinations shows an empty cell.
                    return stroke == null ? "" : stroke.format();
                }
                return "";
            }
        });
        viewer.setContentProvider(new TreeContentProvider(this));

        Menu menu = new Menu(viewer.getTree());
        // Rebuilding on SWT.Show makes the items follow the row that is selected at the moment the
        // menu opens.
        menu.addListener(SWT.Show, e -> fillMenu(menu));
        new ContextMenuListener(this, viewer, menu);

        // The input is set before apply because apply refreshes the viewer.
        viewer.setInput(this);
        apply();
    }

    /** One item per key combination of the selected command. */
    private void fillMenu(Menu menu) {
        // Old items are disposed first so they don't pile up from earlier shows. With a category
        // or nothing selected, the menu stays empty.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // The tree is SWT.SINGLE, so the first element is the whole selection.
        Object selected = viewer.getStructuredSelection().getFirstElement();
        if (selected instanceof CommandId) {
            for (KeyStroke stroke : ((CommandId) selected).getKeyCombinations()) {
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(stroke.format());
                item.addSelectionListener(new BindKeyStrokeListener(this, selected, stroke, viewer));
            }
        }
    }

    @Override
    protected void save() {
        AppPreferences.getInstance().setShortcutOverrides(bindings.encode());
    }

    @Override
    protected void apply() {
        bindings.decode(AppPreferences.getInstance().getShortcutOverrides());
        viewer.refresh();
    }

    @Override
    public void resetToDefaults() {
        // Only the in-memory map is cleared, so every command falls back to its first combination.
        // The stored overrides stay until save.
        bindings.overrides.clear();
        viewer.refresh();
    }

    /**
     * The chosen shortcut of each command; a command without a choice uses its first key
     * combination. Stored as "COMMAND=accelerator;...".
     */
    static final class Bindings {
        final Map<CommandId, KeyStroke> overrides = new EnumMap<>(CommandId.class);

        void bind(CommandId command, KeyStroke stroke) {
            overrides.put(command, stroke);
        }

        KeyStroke get(CommandId command) {
            // An override wins. Otherwise the first key combination is used, or null when the
            // command has none.
            KeyStroke stroke = overrides.get(command);
            if (stroke != null) {
                return stroke;
            }
            return command.getKeyCombinations().isEmpty() ? null : command.getKeyCombinations().get(0);
        }

        String encode() {
            // EnumMap iterates in enum declaration order, so the text is the same whatever order
            // bind was called in. Commands A and B bound to accelerators 1 and 2 give "A=1;B=2",
            // and no overrides give an empty string.
            return overrides.entrySet().stream()
                .map(e -> e.getKey().name() + "=" + e.getValue().getAccelerator())
                .collect(Collectors.joining(";"));
        }

        void decode(String text) {
            // Clearing first means a command missing from the text loses its old override. Null or
            // empty text leaves no overrides.
            overrides.clear();
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split(";")) {
                String[] keyValue = pair.split("=", 2);
                // An unknown command name fails in valueOf and a non-numeric accelerator fails in
                // parseInt. NumberFormatException is an IllegalArgumentException, so either
                // failure drops only that pair.
                try {
                    overrides.put(CommandId.valueOf(keyValue[0]), KeyStroke.fromAccelerator(Integer.parseInt(keyValue[1])));
                } catch (IllegalArgumentException e) {
                    Logger.warn("Dropped unknown shortcut override: " + pair);
                }
            }
        }
    }
}
