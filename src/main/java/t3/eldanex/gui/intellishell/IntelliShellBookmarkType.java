package t3.eldanex.gui.intellishell;

public class IntelliShellBookmarkType {
}
