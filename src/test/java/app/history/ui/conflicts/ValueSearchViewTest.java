/*
 * Checks the grid that lists an action's changes in the history preview, built on a shell that is
 * created before each test and disposed after it. The test reads the toolbar's first item label,
 * hands the grid three single-field documents and counts the items in its tree.
 */
package app.history.ui.conflicts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.docsview.DocsViewMode;
import app.utils.docsview.ViewMode;
import t3.utils.stream.CommandBuilder;

/**
 * The grid of an action's changes in the history preview: its find item and the documents it
 * shows.
 */
class ValueSearchViewTest {

	private Shell shell;

	@BeforeEach
	void openShell() {
		// Each test gets its own shell on the shared default display, so nothing from one test's
		// widgets is left for the next one.
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void gridFindsValuesAndShowsAtMostOnePageOfChanges() {
		// With 2 as the last constructor argument, the three rows set below produce two tree
		// items, and the final assertion checks exactly that.
		ValueSearchView grid = new ValueSearchView(null, shell, DocsViewMode.DEFAULT, null, ViewMode.TREE, 2);

		ToolBar toolBar = (ToolBar) grid.getChildren()[0];
		assertEquals("Find value", toolBar.getItem(0).getText());

		grid.setRows(List.of(
				CommandBuilder.fromDocument(new Document("_id", 1).append("city", "Berlin")),
				CommandBuilder.fromDocument(new Document("_id", 2).append("city", "Paris")),
				CommandBuilder.fromDocument(new Document("_id", 3).append("city", "Rome"))));

		Tree tree = (Tree) grid.getChildren()[1];
		assertEquals(2, tree.getItemCount());
	}
}
