package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * A template picked in a stage editor's template combo replaces the stage's specification; the
 * "Custom" and "---" entries change nothing.
 */
class TemplateSelectionHandler extends SelectionAdapter {
    final StageEditor owner;

    TemplateSelectionHandler(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String template = ((Combo) event.getSource()).getText();
        if (!template.equals(StagePreset.CUSTOM.toString()) && !template.equals(StagePreset.EMPTY.toString())) {
            owner.applyTemplate(template);
            owner.aggregationBuilder.updateStage(owner.stageEntry.getIndex(), false);
        }
    }
}
