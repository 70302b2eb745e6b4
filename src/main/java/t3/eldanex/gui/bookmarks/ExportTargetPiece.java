package t3.eldanex.gui.bookmarks;

import t3.utils.export.ContentPiece;
import t3.utils.export.ExportTarget;

/**
 * Shows the target of the selector in its drag-and-drop viewer: the labels of the target's
 * exporter under the viewer's names.
 */
class ExportTargetPiece implements ContentPiece {
	final ExportTarget target;

	ExportTargetPiece(ExportTarget target) {
		this.target = target;
	}

	@Override
	public String getTargetName() {
		return target.getTargetName();
	}

	@Override
	public String getDisplayName() {
		return target.getDisplayName();
	}

	@Override
	public String getDatabaseName() {
		return target.getDatabaseName();
	}

	@Override
	public String getCollectionName() {
		return target.getCollectionName();
	}

	@Override
	public String getAliasName() {
		return target.getAliasName();
	}

	@Override
	public String getStyledDatabaseName() {
		return target.getStyledDatabaseName();
	}

	@Override
	public String getStyledCollectionName() {
		return target.getStyledCollectionName();
	}
}
