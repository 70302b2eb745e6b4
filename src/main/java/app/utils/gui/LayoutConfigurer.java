package app.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * One method only, so callers can pass a lambda.
 */
@FunctionalInterface
public interface LayoutConfigurer {
    /** Lambda to configure elements in a layout */
    void configure( Composite cmp, GridData gd );
}
