package app.query.tree;

public class QueryNode {
}
