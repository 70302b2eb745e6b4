/*
 * Builds a fixed-size dialog that presents three editions side by side as bordered sections, each
 * holding a single row of feature icons with captions. Subclasses supply only text: the heading,
 * two intro lines and one header per edition, read through the four abstract getters while
 * createDialogArea runs. createDialogArea stacks the heading, the intro lines and the sections
 * vertically, and calls addSection once per edition with a fixed feature list. addSection creates
 * one EditionFeatureRow per feature.
 */
package t3.common.licensing.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Edition;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import app.utils.gui.ColorUtils;

/**
 * Base class for dialogs that list the features of each edition. 
 *
 */
public abstract class EditionDialogBase extends BaseDialog {

	public EditionDialogBase(Shell shell) {
		super(shell);
	}

	protected abstract String getTitle();
	protected abstract String getIntroText();
	protected abstract String getDetailText();
	protected abstract String getEditionName(Edition edition);
	@Override
	protected boolean isResizable() {
		return false;
	}

	/**
	 * Builds one edition block. The outer composite keeps a 1-pixel margin, and its paint listener
	 * draws a border in that margin using the same colour as the header fill, so the header and
	 * the border read as one frame. The header (a SectionComposite holding the title label) and
	 * the feature row are both children of outer, so the row sits below the header inside the
	 * border.
	 */
	private static void addSection(Composite parent, String title, List<QueryCondition> queryConditionList) {
		Composite outer = new Composite(parent, SWT.NONE);
		outer.setLayout(GridLayoutBuilder.swtDefaults().margins(1, 1).build());
		outer.setLayoutData(GridDataBuilder.swtDefaults().build());
		outer.addPaintListener(e -> SwtUtils.drawBorder(e.gc, outer, ColorUtils.getColor(0, 120, 215)));
		
		SectionComposite section = new SectionComposite(outer, SWT.NONE);
		section.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 5).build());
		section.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
		// The label's background is set to the same colour as well, because otherwise the label
		// would not show the section's fill behind its text.
		section.setBackground(ColorUtils.getColor(0, 120, 215));

		Label titleLabel = new Label(section, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).build());
		titleLabel.setBackground(ColorUtils.getColor(0, 120, 215));
		titleLabel.setForeground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Composite content = new Composite(outer, SWT.NONE);
		// One column per feature keeps every feature on a single line. For example, the 6 core
		// features give a 6-column grid with one row, and the 5 Pro features give 5 columns. An
		// empty list would ask for zero columns.
		content.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(5,5,10,15).spacing(15, 0).numColumns(queryConditionList.size()).build());
		content.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).build());
		
		// Each row is parented to content at construction, so it fills the next grid cell in list
		// order.
		for (QueryCondition qc : queryConditionList) {
			new EditionFeatureRow(content, qc);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		// All the blocks below are added to outer with the builder's default single column, so
		// they stack vertically in creation order.
		outer.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(14, 14, 10, 20).build());
		
		// Title string
		Composite titleComposite = new Composite(outer, SWT.NONE);
		titleComposite.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 10).build());
		titleComposite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());

		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText(getTitle());
		titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_SWITCH_TO_FREE_TITLE_FONT, SwtUtils.getDisplay()));

		SwtUtils.applyTheme(outer);
		
		// Intro text
		Composite introComposite = new Composite(outer, SWT.NONE);
		introComposite.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(0, 0, 5, 10).spacing(0, 0).build());
		introComposite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());

		Label introLabel = new Label(introComposite, SWT.NONE);
		introLabel.setText(getIntroText());
		introLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());
		
		// The intro and detail strings go on two separate centred labels, so each appears on its
		// own line.
		Label detailLabel = new Label(introComposite, SWT.NONE);
		detailLabel.setText(getDetailText());
		detailLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());
		
		Composite sections = new Composite(outer, SWT.NONE);
		sections.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 15).build());
		sections.setLayoutData(GridDataBuilder.swtDefaults().build());
		
		// Each QueryCondition pairs a toolbar icon with a caption. The list order is the
		// left-to-right order of the section's columns.
		List<QueryCondition> coreConditions = new ArrayList<QueryCondition>(Arrays.asList(
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarCollection), "Collection viewer"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarVisualQueryBuilder), "Visual Query Builder"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarAggregation), "Aggregation editor"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarImport), "Advanced Import"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarExport), "Advanced Export"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarTasks), "Tasks and scheduler")));
		
		// Sections are added in the order CORE, PRO, ENTERPRISE, and each header text comes from
		// the subclass's getEditionName.
		addSection(sections, getEditionName(Edition.CORE), coreConditions);
		
			List<QueryCondition> proEnableConditions = new ArrayList<QueryCondition>(Arrays.asList(
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarSQLQuery), "SQL Query"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarSQLImportExport), "SQL Import and Export"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarQueryCode), "Query code"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarSchema), "Schema explorer"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarDCS), "Data Compare and Sync")));
			addSection(sections, getEditionName(Edition.PRO), proEnableConditions);
		
			List<QueryCondition> enterpriseEnableConditions = new ArrayList<QueryCondition>(Arrays.asList(
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarSQLMigration2), "Migration from SQL"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarSQLMigration), "Migration to SQL"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarDataMasking), "Data Masking"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarReschema), "Reschema"),
				new QueryCondition(ImageRegistry.getImage(IconName.GlobalToolBarKerberos), "Kerberos / LDAP / AWS (IAM)")));
			addSection(sections, getEditionName(Edition.ENTERPRISE), enterpriseEnableConditions);
		
		
		// This second theme call runs on parent once every section exists, so it reaches the intro
		// labels and sections, which were created after the earlier call on outer.
		SwtUtils.applyTheme(parent);

		return outer;
	}

}
