package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

import t3.utils.widgets.PathTextField;

/**
 * One item of a {@link BreadcrumbBar}: the field's styled text in bold. A click on it hands the
 * field's value to the selection listener.
 */
class BreadcrumbItem {
    final PathTextField crumbText;

    /** Where the mouse went down in the text, checked when it is released. */
    int mouseX;
    int mouseY;

    BreadcrumbItem(BreadcrumbBar parent, FieldValueDescriptor item, Consumer selectionListener) {
        crumbText = new PathTextField(parent, SWT.READ_ONLY);
        crumbText.setStyledText(item.getStyledText());

        FontData[] data = crumbText.getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setStyle(SWT.BOLD);
        }
        Font font = new Font(crumbText.getDisplay(), data);
        crumbText.setFont(font);
        crumbText.addDisposeListener(new FontDisposer(this, font));

        crumbText.addListener(SWT.MouseDown, event -> {
            mouseX = event.x;
            mouseY = event.y;
        });
        crumbText.addMouseListener(new ClickSelector(this, crumbText, item, selectionListener));
    }
}
