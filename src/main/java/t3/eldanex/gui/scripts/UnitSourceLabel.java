/*
 * Builds display names for a unit's source from its export item's target, database and collection
 * names, passing every name lookup to that item.
 */
package t3.eldanex.gui.scripts;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import t3.utils.export.ExportLabels;
import t3.utils.export.items.ExportItem;

public class UnitSourceLabel implements ExportLabels {

	// Field name is referenced by the XStream aliases in ScriptJob.registerConverters
	private final ExportItem Wr;

	public UnitSourceLabel(final ExportItem finderTreeItem) {

		this.Wr = finderTreeItem;
	}

	@Override
	public String getDisplayName() {
		// The collection is only added when the database name is not blank; for target "local",
		// database "shop" and a blank collection the result is "local > shop".
		final var bldr = new StringBuilder(getTargetName());
		if(StringUtils.isNotBlank(getDatabaseName())) {
			bldr.append(" > ").append(getDatabaseName());
			if(StringUtils.isNotBlank(getCollectionName())) {
				bldr.append(" > ").append(getCollectionName());
			}
		}
		return bldr.toString();
	}

	@Override
	public StyledString getStyledDisplayName() {
		StyledString s = new StyledString(getTargetName());
		if(StringUtils.isNotBlank(getDatabaseName())) {
			// Same layout as getDisplayName, with the database and collection parts styled by the
			// item's style names through TextUtils.styleText.
			s.append(" > ").append(TextUtils.styleText(getDatabaseName(), getStyledDatabaseName()));
			if(StringUtils.isNotBlank(getCollectionName())) {
				s.append(" > ").append(TextUtils.styleText(getCollectionName(), getStyledCollectionName()));
			}
		}
		return s;
	}

	@Override
	public String getDatabaseName() {
		return Wr.getDatabaseName();
	}

	@Override
	public String getCollectionName() {
		return this.Wr.getCollectionName();
	}

	@Override
	public String getStyledDatabaseName() {
		return Wr.getStyledDatabaseName();
	}

	@Override
	public String getStyledCollectionName() {
		return this.Wr.getStyledCollectionName();
	}

	@Override
	public String getTargetName() {
		return Wr.getTargetName();
	}
}
