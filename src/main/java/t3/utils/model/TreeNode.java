package t3.utils.model;

public class TreeNode {
}
