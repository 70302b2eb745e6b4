/*
 * Builds the panel where the user picks which documents to analyze (sample mode and count),
 * whether array elements are omitted, and the query and sort text, then checks and captures those
 * values for the owning editor. create first asks Stateful.restore for a page and, when that
 * returns null, builds one from the AnalysisConfig and syncs which fields are enabled. The widgets
 * registered in controls are the ones written out by saveState and written back by restore, each
 * under a fixed key. validateInputs copies the widget values into the query, sortOrder, limit and
 * omitElements fields, and the getters return those copies, so they reflect the last validation or
 * setQuery rather than live widget text.
 */
package app.analysis.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.json.JsonParseException2;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class AnalysisOptionsPage extends Composite implements Stateful {
   protected boolean changed = false;
   /**
    * Copied from the query box by validateInputs; empty until the first validation.
    */
   protected String query = "";
   /**
    * Copied from the sort box by validateInputs, even in random mode where the sort text is not
    * checked.
    */
   protected String sortOrder = "";
   /**
    * Default 100 matches the initial limit text; replaced only when validateInputs parses a
    * positive value in a mode other than ALL_DOCS.
    */
   private int limit = 100;
   /**
    * Set in buildUi from the server version, then refreshed from the combo selection by
    * updateEnabledState.
    */
   private SampleMode sampleMode;
   /**
    * Mirrors the checkbox default; refreshed only by a validateInputs call that gets past the
    * query and sort checks.
    */
   private boolean omitElements = true;
   /**
    * Editor activated when the query or sort box gains focus; its container is this page's parent
    * composite.
    */
   AnalysisEditor owner;
   protected Text queryText;
   protected Text limitText;
   protected Text sortText;
   protected Combo analysisCombo;
   protected Button omitCheck;
   private Label sortDisabledLabel;
   private static final String PAGE_KEY = "AnalysisOptionsPage";
   /** The option widgets whose values are saved with the page, by key. */
   private final Map<String, Control> controls = new LinkedHashMap<>();

   /**
    * Puts the editor under "parent" and the config under "source", the same keys the PageMemento
    * constructor reads back.
    */
   public static AnalysisOptionsPage create(AnalysisEditor parent, AnalysisConfig source) {
      TabContext context = new TabContext("parent", parent, "source", source);
      AnalysisOptionsPage editor = Stateful.restore(AnalysisOptionsPage.class, context);
      // When no restored page comes back, a fresh one is built and its limit and sort fields are
      // synced to the mode that buildUi preselected.
      if (editor == null) {
         editor = new AnalysisOptionsPage(parent, source);
         editor.updateEnabledState();
      }

      return editor;
   }

   private AnalysisOptionsPage(AnalysisEditor parent, AnalysisConfig source) {
      // Children go into the owner's container composite, with no style bits.
      super(parent.container, 0);
      this.owner = parent;
      this.setLayout(GridLayoutBuilder.create().build());
      this.buildUi(this, source);
   }

   /**
    * Rebuilds the widgets from the parent and source held in the context, then applies any saved
    * widget values and recomputes enabled state, so a restored combo index drives the limit and
    * sort fields; the state argument itself is not read here.
    */
   AnalysisOptionsPage(PageMemento state, TabContext context) {
      this((AnalysisEditor)context.get("parent"), (AnalysisConfig)context.get("source"));
      this.restore();
      this.updateEnabledState();
   }

   /**
    * Lays out two panels split by a separator: the source panel holds the mode combo and limit box
    * in a four-column row, and the options panel holds the omit checkbox and a two-column query
    * and sort grid. Ends by filling the combo and choosing the initial mode.
    */
   private void buildUi(Composite parent, AnalysisConfig source) {
      Composite samplePanel = new Composite(parent, SWT.NONE);
      samplePanel.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
      samplePanel.setLayout(
         GridLayoutBuilder.createWithMargins().margins(8, 8, 5, 10).build());
      Label header = new Label(samplePanel, SWT.NONE);
      header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
               .indent(0, 5).build());
      header.setText("Analysis source:");
      header.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      Composite limitRow = new Composite(samplePanel, SWT.NONE);
      limitRow.setLayoutData(GridDataBuilder.createFill().grab(true, false).indent(0, 10).build());
      limitRow.setLayout(PopupShells.createZeroMarginLayout(4));
      (new Label(limitRow, SWT.NONE)).setText("Analyze");
      this.analysisCombo = (Combo)WidgetFactory2.COMBO.create(limitRow);
      this.analysisCombo.addSelectionListener(new AnalysisComboListener(this));
      this.limitText = (Text)WidgetFactory2.TEXT.create(limitRow);
      this.limitText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      // Matches the initial value of the limit field.
      this.limitText.setText("100");
      this.limitText.addFocusListener(new LimitFocusListener(this));
      this.registerControl(this.limitText, "documentLimit");
      Label documentsLabel = new Label(limitRow, SWT.NONE);
      documentsLabel.setText("documents");
      documentsLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      SwtUtils.addSeparator(parent);
      Composite fieldsPanel = new Composite(parent, SWT.NONE);
      fieldsPanel.setLayoutData(
         GridDataBuilder.createFill().grab(true, true).build());
      fieldsPanel.setLayout(
         GridLayoutBuilder.createWithMargins().margins(8, 8, 5, 8).build());
      Label matchLabel = new Label(fieldsPanel, SWT.NONE);
      matchLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
               .indent(0, 5).build());
      matchLabel.setText("Analysis options:");
      matchLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      this.omitCheck = new Button(fieldsPanel, SWT.CHECK);
      this.omitCheck.setText("Omit individual array elements");
      this.omitCheck.setLayoutData(
         GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(4, 1).indent(0, 10).grab(true, false).build());
      this.omitCheck.setSelection(true);
      this.registerControl(this.omitCheck, "omitElements");
      this.omitCheck.addSelectionListener(new ControllerSelectionAdapter(this));
      Label queryLabel = new Label(fieldsPanel, SWT.NONE);
      queryLabel.setText("Base analysis on the following query:");
      queryLabel.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).indent(0, 20).build());
      Composite query = new Composite(fieldsPanel, SWT.NONE);
      query.setLayoutData(GridDataBuilder.createFill().span(4, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).build());
      query.setLayout(GridLayoutBuilder.createWithMargins().margins(5, 5, 5, 5).columns(2).build());
      Label queryCriteriaLabel = new Label(query, SWT.NONE);
      queryCriteriaLabel.setText("Query Criteria:");
      queryCriteriaLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      this.queryText = (Text)WidgetFactory2.TEXT.create(query);
      this.queryText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
      // Query and sort start from the config's JSON text, or an empty JSON object when the config
      // has none.
      this.queryText.setText(source.getQueryJson().orElse("{}"));
      this.queryText.addFocusListener(new QueryFocusListener(this));
      this.registerControl(this.queryText, "txtQuery");
      Label sortLabel = new Label(query, SWT.NONE);
      sortLabel.setText("Sort Order:");
      sortLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      this.sortText = (Text)WidgetFactory2.TEXT.create(query);
      this.sortText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
      this.sortText.setText(source.getSortJson().orElse("{}"));
      this.sortText.addFocusListener(new SortFocusListener(this));
      this.registerControl(this.sortText, "txtSort");
      (new Label(query, SWT.NONE)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
      this.sortDisabledLabel = new Label(query, SWT.NONE);
      this.sortDisabledLabel.setLayoutData(
         GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
      this.sortDisabledLabel.setText("The sort field is disabled because of the random option");
      // Hidden until random mode disables the sort box.
      this.sortDisabledLabel.setVisible(false);
      // Item order fixes the index-to-mode mapping in selectedSampleMode: 0 All, 1 First, 2 Last,
      // 3 Random.
      this.analysisCombo.add("All (matching)");
      this.analysisCombo.add("First");
      this.analysisCombo.add("Last");
      // Random ($sample) is added and preselected only when the server version is known and is
      // 3.2 or later. An unknown version counts as false, so index 3 then does not exist and First
      // is selected.
      if (source.getServerVersion().map((v) -> {
         return !v.isBefore(MongoServerVersion.ofMajorMinor(3, 2));
      }).orElse(false)) {
         this.analysisCombo.add("Random");
         this.analysisCombo.select(3);
         this.sampleMode = SampleMode.RANDOM_DOCS;
         this.sortText.setEnabled(false);
         this.sortDisabledLabel.setVisible(true);
      } else {
         this.analysisCombo.select(1);
         this.sampleMode = SampleMode.FIRST_DOCS;
      }

      // The LinkedHashMap keeps insertion order, so save and restore visit the limit, omit, query,
      // sort and combo widgets in that order.
      this.registerControl(this.analysisCombo, "analysisLimit");
   }

   /**
    * Re-reads the mode from the combo and applies it: the limit box is disabled for ALL_DOCS, the
    * sort box is disabled for RANDOM_DOCS, and the notice is visible exactly when sort is
    * disabled. For example, index 0 gives ALL_DOCS, so the limit box goes grey while sort stays
    * enabled.
    */
   final void updateEnabledState() {
      this.sampleMode = this.selectedSampleMode();
      this.limitText.setEnabled(this.sampleMode != SampleMode.ALL_DOCS);
      this.sortText.setEnabled(this.sampleMode != SampleMode.RANDOM_DOCS);
      this.sortDisabledLabel.setVisible(!this.sortText.getEnabled());
   }

   /**
    * Any index outside 1 to 3, including -1 for no selection, falls back to ALL_DOCS.
    */
   private SampleMode selectedSampleMode() {
      switch(this.analysisCombo.getSelectionIndex()) {
      case 1:
         return SampleMode.FIRST_DOCS;
      case 2:
         return SampleMode.LAST_DOCS;
      case 3:
         return SampleMode.RANDOM_DOCS;
      default:
         return SampleMode.ALL_DOCS;
      }
   }

   /**
    * Captures and checks the inputs in the order query, sort, limit, and stops at the first
    * failure by showing an error dialog, focusing the bad field and returning false. Query and
    * sort text are captured before any check, omitElements only after both parse, and limit only
    * when its text parses.
    */
   boolean validateInputs() {
      this.query = this.queryText.getText();
      this.sortOrder = this.sortText.getText();
      JsonParser parser = new JsonParser();

      try {
         // Only the syntax matters here; the parse result is discarded.
         parser.parse(this.query, false);
      } catch (JsonParseException2 e) {
         DialogUtils.showError(this.getShell(), "Invalid Query", e);
         this.queryText.setFocus();
         // Puts the caret at the offset the parse error reports.
         this.queryText.setSelection(e.getPosition(), e.getPosition());
         return false;
      }

      // In random mode the sort box is disabled, so its text is not checked.
      if (this.sampleMode != SampleMode.RANDOM_DOCS) {
         try {
            parser.parse(this.sortOrder, false);
         } catch (JsonParseException2 e) {
            DialogUtils.showError(this.getShell(), "Invalid Sort", e);
            this.sortText.setFocus();
            this.sortText.setSelection(e.getPosition(), e.getPosition());
            return false;
         }
      }

      this.omitElements = this.omitCheck.getSelection();
      // ALL_DOCS ignores the limit, so its text is not parsed and limit keeps its earlier value.
      if (this.sampleMode != SampleMode.ALL_DOCS) {
         try {
            // Text that is not an integer, or is outside int range, throws NumberFormatException
            // and is reported.
            this.limit = Integer.parseInt(this.limitText.getText());
         } catch (NumberFormatException e) {
            DialogUtils.showError(this.getShell(), "Invalid Limit", "Invalid number of documents", e);
            this.limitText.setFocus();
            return false;
         }

         // Zero and negative counts are refused; for example "0" parses but fails here.
         if (this.limit <= 0) {
            DialogUtils.showError(this.getShell(), "Invalid Limit", "Invalid number of documents");
            this.limitText.setFocus();
            return false;
         }

         // The cap applies only to random sampling: 2000000 passes for First or Last but fails for
         // Random.
         if (this.limit > 1000000 && this.sampleMode == SampleMode.RANDOM_DOCS) {
            DialogUtils.showError(this.getShell(), "Invalid Limit", "For random sampling, the limit cannot exceed 1,000,000");
            this.limitText.setFocus();
            return false;
         }
      }

      return true;
   }

   /**
    * Updated by buildUi and updateEnabledState, not by validateInputs.
    */
   public SampleMode getSampleMode() {
      return this.sampleMode;
   }

   public String getQuery() {
      return this.query;
   }

   public String getSortOrder() {
      return this.sortOrder;
   }

   public int getLimit() {
      return this.limit;
   }

   public boolean isOmitElements() {
      return this.omitElements;
   }

   /**
    * Replaces the captured query without touching the text box, so the next validateInputs
    * overwrites it with the box's text.
    */
   public void setQuery(String query) {
      this.query = query;
   }

   /**
    * Saves the widget's value (text, selection) with the page under the key.
    */
   private void registerControl(Control control, String key) {
      // A later registration under the same key replaces the earlier widget.
      this.controls.put(key, control);
   }

   /**
    * Sets the registered widgets to the values of the state being restored; outside a restore
    * nothing changes.
    */
   private void restore() {
      SavedState state = Stateful.getCurrentSection();
      if (state == null) {
         return;
      }
      this.controls.forEach((key, control) -> {
         Object value = state.get(key);
         // A saved value applies only when its type matches the widget (String for Text, Boolean
         // for Button, Integer for Combo); a missing or mismatched value leaves the widget as
         // built.
         if (control instanceof Text && value instanceof String) {
            ((Text)control).setText((String)value);
         } else if (control instanceof Button && value instanceof Boolean) {
            ((Button)control).setSelection((Boolean)value);
         } else if (control instanceof Combo && value instanceof Integer) {
            ((Combo)control).select((Integer)value);
         }
      });
   }

   /**
    * Writes each registered widget's value under its key, using the same types that restore
    * accepts, so a saved page restores to the same widget values.
    */
   private void saveTo(PageMemento state) {
      this.controls.forEach((key, control) -> {
         if (control instanceof Text) {
            state.put(key, ((Text)control).getText());
         } else if (control instanceof Button) {
            state.put(key, ((Button)control).getSelection());
         } else if (control instanceof Combo) {
            state.put(key, ((Combo)control).getSelectionIndex());
         }
      });
   }

   public static String getSubordinateStateKey() {
      return "analysisOptionsPage";
   }

   /**
    * Takes a fresh snapshot of the widgets on each call.
    */
   public final PageMemento saveState() {
      PageMemento state = new PageMemento();
      this.saveTo(state);
      return state;
   }

   @Override
   public TabDescriptor getMemento() {
      // PageMemento is a TabDescriptor, so the snapshot from saveState serves directly as this
      // page's memento.
      return this.saveState();
   }
}
