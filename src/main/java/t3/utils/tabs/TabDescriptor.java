package t3.utils.tabs;

public class TabDescriptor {
}
