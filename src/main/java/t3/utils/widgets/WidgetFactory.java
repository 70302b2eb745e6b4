package t3.utils.widgets;

/**
 * The widget factories under the name some screens use; the factories themselves are those of
 * {@link WidgetFactory2}.
 */
public abstract class WidgetFactory extends WidgetFactory2 {
}
