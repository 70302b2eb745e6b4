/*
 * Tree-viewer settings stored under the docsview.settings.tree key. A document's settings name is
 * the context prefix followed by its block name, and is empty when the document has no block name.
 * The Object overload casts to RichDocument before delegating, so other types fail there.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.document.RichDocument;

/**
 * Stores settings for a tree viewer.
 */
public class TreeSettings extends SettingsBase {
	
	TreeSettings() {
		super("docsview.settings.tree");
	}
	
	protected Optional findPrefixedName(SettingsContext source, RichDocument document) {
		Optional blockName = document.getBlockName();

		return blockName.map(n -> source.getPrefix() + n);
	}
	
	protected DropTargetWidget newKey(String name) {
		return DropTargetWidget.forName(name);
	}
	
	@Override
	protected SettingsKey createKey(String name) {
		return newKey(name);
	}
	
	@Override
	protected Optional findPrefixedName(SettingsContext source, Object document) {
		return findPrefixedName(source, (RichDocument)document);
	}
}
