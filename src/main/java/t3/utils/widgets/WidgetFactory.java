package t3.utils.widgets;

public class WidgetFactory {
}
