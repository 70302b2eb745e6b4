/*
 * Column label provider for join conditions: each row shows the link icon and the name of the
 * condition's source dataset.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;

/**
 * Label provider showing the name of a join condition's source.
 */
class LinkLabelProvider extends ColumnLabelProvider {

	final DataModel model;

	LinkLabelProvider(final DataModel model) {
		this.model = model;
	}

	@Override
	public Image getImage(final Object element) {
		return ImageRegistry.getImage(IconName.Link);
	}

	@Override
	public String getText(final Object element) {
		// Elements must be JoinCondition or the cast fails. Table datasets show their name as is,
		// queries go through TextUtils.displayName, and any other dataset kind gets an empty
		// label.
		final Dataset source = ((JoinCondition) element).getSource();
		if (source instanceof TableDataset) {
			return ((TableDataset) source).getName();
		} else if (source instanceof Query) {
			return TextUtils.displayName(((Query) source).getName());
		} else {
			return "";
		}
	}

}
