package t3.utils.gui.images;

public class ImageRegistry {
}
