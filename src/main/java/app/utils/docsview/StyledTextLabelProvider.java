/*
 * Adapts a StyledTextProvider to the JFace styled label interfaces, so a
 * DelegatingStyledCellLabelProvider can draw a column's cells. Each call for an element's image,
 * colours or font is passed straight to the provider. Styled text is the only case with logic of
 * its own: the plain text is used when the provider has no styled text.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.pagedtable.StyledTextProvider;

/**
 * Shows a column's styled formatter through a DelegatingStyledCellLabelProvider.
 */
public class StyledTextLabelProvider extends LabelProvider
        implements IStyledLabelProvider, IColorProvider, IFontProvider {

    private final StyledTextProvider provider;

    public StyledTextLabelProvider(StyledTextProvider provider) {
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        StyledString text = provider.getStyledText(element);
        // String.valueOf turns a null plain text into the string "null", so the cell never gets a
        // null StyledString.
        return text != null ? text : new StyledString(String.valueOf(provider.getText(element)));
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public Color getForeground(Object element) {
        return provider.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        return provider.getBackground(element);
    }

    @Override
    public Font getFont(Object element) {
        return provider.getFont(element);
    }
}
