/*
 * Wraps a PathField in a one-column grid composite and ties the path to the page settings. The
 * stored path is loaded at construction, and each change is written back under "txtTargetPath".
 * The caller's callback runs before the path is persisted.
 */
package t3.utils.gui.dialogs2;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.gui.PathField;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

final class PathFieldComposite extends Composite {
    private final PathField pathWidget;
    private static final String PATH_KEY = "txtTargetPath";

    public PathFieldComposite(Composite parent, Consumer onChange, Supplier defaultPath, PropertyStore settings) {
        super(parent, 0);
        this.setLayout(GridLayoutBuilder.create().build());
        this.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The change callback forwards to the owner first and then saves the path, so the stored
        // value always holds the latest edit.
        this.pathWidget = PathField.create(this, (Consumer<String>) path -> {
            onChange.accept(path);
            settings.put("txtTargetPath", path);
        }, defaultPath).build();
        // Restores the previously saved path.
        this.pathWidget.setPath(settings.get("txtTargetPath"));
    }

    public String getPath() {
        return this.pathWidget.getPath();
    }

    public void setPath(String path) {
        this.pathWidget.setPath(path);
    }

    public void updateDisplay() {
        this.pathWidget.updateDisplay();
    }
}
