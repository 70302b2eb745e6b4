/*
 * Shows the rendered plan text in a code editor and pops up a stage's message when the mouse rests
 * on it. Hover events arrive through HoverTrackListener at showPopupAt, which maps the pixel to a
 * column and line and asks the controller's stage group which stage lies there. At most one popup
 * is held at a time, until dispose or the next hover.
 */
package t3.utils.n.ascii;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.HoverPopup;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.ExplainOutput;
import t3.utils.plan.ui.StageWidget;
import t3.utils.plan.ui.UiStage;
import t3.utils.widgets.GridDataBuilder;

public class HoverTextBox extends StageWidget {

    private CodeEditor textArea = null;
    private HoverPopup popup;

    public HoverTextBox(Composite parent) {
        super(parent);

        // With no parent, no editor or listener is made, and textArea stays null.
        if (parent == null) {
            return;
        }

        textArea = new CodeEditor(parent, SWT.BORDER, CodeLanguage.NO_LANGUAGE, 17);

        textArea.setLayoutData(GridDataBuilder.create()
                .margins(4, 4)
                .span(1, 1).grab(true, true)
                .build());

        textArea.getSourceViewer().getControl().addMouseTrackListener(new HoverTrackListener(this));
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    final void showPopupAt(int x, int y) {
        // The old popup closes even when the new point hits nothing, so hovering over empty space
        // hides it.
        if (popup != null) popup.close();

        final UiStage stage = findNodeAt(x, y);
        if (stage == null) {
            return;
        }

        final ExplainOutput output = stage.getOutput();
        if (!(output instanceof ExplainMessage)) {
            return;
        }

        // The popup is placed 5 px right of and 10 px below the pointer, converted to display
        // coordinates.
        popup = new HoverPopup(textArea.toDisplay(x + 5, y + 10), textArea.getShell(), textArea, null, this::dispose, false, false,
                ((ExplainMessage) output).getTitle());
        popup.setText(((ExplainMessage) output).getText());
        popup.setVisible(true);
    }

    private UiStage findNodeAt(int x, int y) {
        final StyledText t = textArea.getSourceViewer().getTextWidget();

        int line, off;
        try {
            // The probe point sits 5 px left of the pointer, clamped at 0. SWT throws
            // IllegalArgumentException when no character lies there.
            off = t.getOffsetAtLocation(new Point(Math.max(0, x - 5), y));
            line = t.getLineAtOffset(off);
            for (int i = 0; i < line; i++) {
                off -= (t.getLine(i).length() + 1);
            }
        } catch (IllegalArgumentException iae) {
            return null; // no text cursor at point
        }

        final UiStage stage = getController().getStageGroup().findStageAt(getController().getRenderer(), off, line);
        return stage;
    }

    @Override
    public void dispose() {
        if (popup != null) popup.dispose();
        popup = null;
    }
}
