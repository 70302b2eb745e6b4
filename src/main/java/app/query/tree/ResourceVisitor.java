package app.query.tree;

/**
 * Double-dispatch API for the different tree node types.
 *
 * <p>Implementations override the visits they care about; the rest default to no-ops.</p>
 */
public interface ResourceVisitor {
	/**
	 * Every visit is a no-op by default, so node types a visitor does not override are silently
	 * ignored.
	 */
	default void visit(RootNode x) {
	}

	default void visit(FolderNode baseNode) {
	}

	default void visit(ShareNode baseNode) {

	}

	default void visit(ActivityNode baseNode) {

	}

	default void visit(TaskFolderNode baseNode) {

	}

	default void visit(QueriesSection baseNode) {

	}

	default void visit(ConnectionNode resourceNode) {

	}

	default void visit(AsyncResultNode externalQueryNode) {

	}

	default void visit(TaskNode taskItem) {
	}

	/**
	 * Distinct names keep SavedQueryNode and its supertype ResourceSection out of one overload
	 * set, so each is dispatched explicitly.
	 */
	default void visitSavedQuery(SavedQueryNode resourceNode) {
	}

	default void visit(ValueNode personalWalletRootNode) {
	}

	default void visit(QuickShareFolderNode walletCapacityNode) {

	}

	default void visit(DataTreeEditor placeholderNode) {

	}

	default void visitResource(ResourceSection invitationNode) {
	}

	default void visit(PlaceholderSection placeholderNode) {

	}
}
