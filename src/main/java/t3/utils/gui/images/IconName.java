package t3.utils.gui.images;

public enum IconName {
}
