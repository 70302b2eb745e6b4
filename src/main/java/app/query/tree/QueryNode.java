package app.query.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.sharing.ConnectionType;

/**
 * Root of one scope of the sharing tree: the personal connections root ({@link RootNode}) or a
 * shared folder ({@link FolderNode}). It holds one section per resource type: MongoDB connections,
 * SQL connections, tasks and saved queries. A tree filtered to one type shows only that section's
 * children below the scope.
 */
public abstract class QueryNode extends TreeNode {

	private String name;
	private final ConnectionType filterType;
	private final ShareNode mongoSection;
	private final ActivityNode sqlSection;
	private final TaskFolderNode taskSection;
	private final QueriesSection bookmarkSection;

	protected QueryNode(String name, ConnectionType filterType) {
		super(null);
		this.name = name;
		this.filterType = filterType;
		this.mongoSection = new ShareNode(this);
		this.sqlSection = new ActivityNode(this);
		this.taskSection = new TaskFolderNode(this);
		this.bookmarkSection = new QueriesSection(this);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ConnectionType getFilterType() {
		return filterType;
	}

	public ShareNode getMongoSection() {
		return mongoSection;
	}

	public ActivityNode getSqlSection() {
		return sqlSection;
	}

	public TaskFolderNode getTaskSection() {
		return taskSection;
	}

	public QueriesSection getBookmarkSection() {
		return bookmarkSection;
	}

	/** The section holding the resources of the given type; null for an unknown type. */
	public AbstractContainerSection childrenFor(ConnectionType type) {
		switch (type) {
			case MONGODB_CONNECTION:
				return mongoSection;
			case SQL_CONNECTION:
				return sqlSection;
			case TASK:
				return taskSection;
			case BOOKMARK:
				return bookmarkSection;
			default:
				return null;
		}
	}

	@Override
	public Collection getChildren() {
		if (filterType != null) {
			AbstractContainerSection section = childrenFor(filterType);
			return section == null ? List.of() : List.of(section);
		}
		List<TreeNode> sections = new ArrayList<>();
		sections.add(mongoSection);
		sections.add(sqlSection);
		sections.add(taskSection);
		sections.add(bookmarkSection);
		return sections;
	}

	@Override
	public void refresh() {
		getChildren().forEach(section -> ((TreeNode) section).load());
	}

	/** Whether this scope holds nothing but resources (no further shared folders below it). */
	public boolean isLeafFolder() {
		return true;
	}

	/** Whether the user may change the resources of this scope. */
	public boolean canEdit() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return !canEdit();
	}

	@Override
	public boolean shouldUseNameExpansionHack() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
			&& Objects.equals(filterType, ((QueryNode) obj).filterType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), filterType);
	}
}
