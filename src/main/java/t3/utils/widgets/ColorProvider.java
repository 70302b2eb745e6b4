package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies a color on demand.
 */
@FunctionalInterface
public interface ColorProvider {
/**
 * Functional interface, so a lambda or method reference can supply the color.
 */
public Color getColor();
}
