package t3.utils.export.gui.wizard.options;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds the {@link RadioOption}s of a page; selecting one of them deselects the others, although
 * each sits in its own container.
 */
public class OptionPanel extends Composite {
    private final List<RadioOption> options = new ArrayList<>();

    public OptionPanel(Composite parent, int style) {
        super(parent, style);
    }

    void add(RadioOption option) {
        options.add(option);
    }

    /** Deselects every option but the given one. */
    void selected(RadioOption option) {
        for (RadioOption other : options) {
            if (other != option) {
                other.deselect();
            }
        }
    }
}
