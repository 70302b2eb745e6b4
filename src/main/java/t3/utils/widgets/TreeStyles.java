package t3.utils.widgets;

import org.eclipse.swt.SWT;

/**
 * SWT styles of multi-column trees. On Windows the tree draws no border of its own, since the
 * native tree already has one.
 */
public final class TreeStyles {

    public static final int DEFAULT_STYLE = SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;

    public static final int WIN_STYLE = SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;

    private TreeStyles() {
    }
}
