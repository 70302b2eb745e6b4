package t3.utils.gui.theming;

public class Theme {
}
