package t3.utils.export.items;

import java.util.List;
import java.util.Objects;

/**
 * Checks that connection tree items can be exported together: they come from one connection and
 * none of them lies inside another (a collection inside a selected database or server, a database
 * inside a selected server), which would export its documents twice.
 */
public final class ExportValidator {

	private ExportValidator() {
	}

	public static boolean validate(List<? extends ExportItem> items) {
		for (ExportItem item : items) {
			if (!(item instanceof ConnectionExportSource)) {
				return false;
			}
			for (ExportItem other : items) {
				if (other != item && (!(other instanceof ConnectionExportSource) || !Objects.equals(((ConnectionExportSource) item).getId(), ((ConnectionExportSource) other).getId())
						|| contains(other, item))) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean contains(ExportItem outer, ExportItem inner) {
		if (outer instanceof ServerItem) {
			return !(inner instanceof ServerItem);
		}
		if (outer instanceof DatabaseItem) {
			String database = ((DatabaseItem) outer).getDatabaseName();
			return (inner instanceof CollectionItem && database.equals(((CollectionItem) inner).getDatabaseName()))
					|| (inner instanceof ViewItem && database.equals(((ViewItem) inner).getDatabaseName()));
		}
		return false;
	}
}
