package t3.utils.tree;

public class ViewTreeNode {
}
