/*
 * Holds three int arrays, indexed by enum ordinal, that map each constant of EmbeddedFieldsOption,
 * ViewLayout and ViewMode to a case number starting at 1. Switch statements elsewhere use these
 * numbers.
 */
package app.utils.docsview;

import t3.utils.views.ViewLayout;

/**
 * Ordinal lookup tables for switches over enums.
 */
class EnumSwitchMaps {
	static final int[] $SwitchMap$t3$utils$docsview$ViewMode;
	static final int[] $SwitchMap$t3$utils$views$ViewLayout;
	static final int[] $SwitchMap$t3$utils$docsview$EmbeddedFieldsOption = new int[EmbeddedFieldsOption.values().length];
	
	static {
		// Each entry is set inside its own try block. A constant absent at run time raises
		// NoSuchFieldError only for that entry, which then stays 0 while the other entries are
		// still filled.
		try {
			$SwitchMap$t3$utils$docsview$EmbeddedFieldsOption[EmbeddedFieldsOption.COLLECTION_SHOW_EMBEDDED_FIELDS.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$t3$utils$docsview$EmbeddedFieldsOption[EmbeddedFieldsOption.COLLECTION_HIDE_EMBEDDED_FIELDS.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		// The arrays are sized from values().length when the class is initialized, so there is one
		// slot per constant present at run time.
		$SwitchMap$t3$utils$views$ViewLayout = new int[ViewLayout.values().length];
		try {
			$SwitchMap$t3$utils$views$ViewLayout[ViewLayout.TREE_VIEW.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$t3$utils$views$ViewLayout[ViewLayout.TABLE_VIEW.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$t3$utils$views$ViewLayout[ViewLayout.JSON_VIEW.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		$SwitchMap$t3$utils$docsview$ViewMode = new int[ViewMode.values().length];
		try {
			$SwitchMap$t3$utils$docsview$ViewMode[ViewMode.TREE.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$t3$utils$docsview$ViewMode[ViewMode.TABLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$t3$utils$docsview$ViewMode[ViewMode.JSON.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
