/*
 * Passes each call of the styled label interface on to the wrapped plain provider. Images,
 * listeners, disposal and label-property checks reach that provider unchanged; only the text is
 * wrapped.
 */
package t3.utils.viewers;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Lets a plain label provider serve where a styled one is needed (for a
 * DelegatingStyledCellLabelProvider): its text becomes an unstyled StyledString.
 */
public class LabelProviderAdapter implements IStyledLabelProvider {

    /**
     * dispose is passed through, so disposing the adapter also disposes this provider.
     */
    private final ILabelProvider provider;

    public LabelProviderAdapter(ILabelProvider provider) {
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        String text = provider.getText(element);
        // A null text becomes an empty label rather than a null handed to StyledString.
        return new StyledString(text == null ? "" : text);
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
        provider.addListener(listener);
    }

    @Override
    public void dispose() {
        provider.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return provider.isLabelProperty(element, property);
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        provider.removeListener(listener);
    }
}
