/*
 * Builds the geospatial index options form in three groups (2D bounds and bit precision, 2D sphere
 * version and, only for servers older than 4.9.0, geo haystack bucket size) and keeps it in sync
 * with the shared index model held by IndexEditState. populate copies model values into the
 * widgets under the loading flag. Each text modification then runs onFieldChanged, which reparses
 * every present field, writes each into the model and sends one change notification. Widgets that
 * were never created, such as the haystack field on newer servers, stay null and are skipped by
 * the null-or-disposed checks in both directions.
 */
package t3.eldanex.gui.index2;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;
import static t3.utils.widgets.WidgetUtils.addHelpIcon;
import static t3.utils.widgets.WidgetUtils.isNullOrDisposed;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.model.IndexDefinition;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.widgets.WidgetFactory2;

public class GeoOptionsPanel {
    /**
     * Width hint shared by all field labels so the input columns line up; Linux gets 10 more
     * pixels.
     */
    private static final int labelWidth = Platform.isLinux() ? 110 : 100;
    private Text lowerBoundField;
    private Text upperBoundField;
    private Text bitPrecisionField;
    private Combo sphereVersionCombo;
    private Text bucketSizeField;
    private Composite container;
    private boolean loading;
    private IndexEditState state;

    public Composite createControl(IndexEditState state, Composite parent) {
        this.state = state;
        // Kept true while the widgets are built so their modify events do not reach the model
        // before populate has filled them.
        loading = true;
        container = new Composite(parent, SWT.NONE);
        container.setLayout(gridLayout().margins(0, 10).spacing(5, 5).create());
        container.setLayoutData(gridData().align(4, 4).grab(true, false).create());
        Label titleLabel = new Label(container, SWT.NONE);
        titleLabel.setLayoutData(gridData().span(3, 1).create());
        titleLabel.setText("Geo options");
        titleLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        {
            Composite geo2dComposite = new Composite(container, 0);
            geo2dComposite.setLayout(gridLayout().columns(3).margins(5, 8).create());
            geo2dComposite.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            Label geo2dTitle = new Label(geo2dComposite, SWT.NONE);
            geo2dTitle.setLayoutData(gridData().span(3, 1).create());
            geo2dTitle.setText("2D");
            geo2dTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
            Label lowerBoundLabel = new Label(geo2dComposite, SWT.NONE);
            lowerBoundLabel.setLayoutData(gridData().minSize(25, -1).hint(labelWidth, -1).create());
            lowerBoundLabel.setText("Lower bound:");
            lowerBoundField = (Text) WidgetFactory2.TEXT.create(geo2dComposite);
            lowerBoundField.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            lowerBoundField.addModifyListener((event) -> {
                onFieldChanged();
            });
            addHelpIcon(geo2dComposite, "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 400);
            Label upperBoundLabel = new Label(geo2dComposite, SWT.NONE);
            upperBoundLabel.setLayoutData(gridData().minSize(25, -1).hint(labelWidth, -1).create());
            upperBoundLabel.setText("Upper bound:");
            upperBoundField = (Text) WidgetFactory2.TEXT.create(geo2dComposite);
            upperBoundField.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            upperBoundField.addModifyListener((event) -> {
                onFieldChanged();
            });
            addHelpIcon(geo2dComposite, "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.", 400);
            Label bitPrecisionLabel = new Label(geo2dComposite, SWT.NONE);
            bitPrecisionLabel.setLayoutData(gridData().minSize(25, -1).hint(labelWidth, -1).create());
            bitPrecisionLabel.setText("Bit precision:");
            bitPrecisionField = (Text) WidgetFactory2.TEXT.create(geo2dComposite);
            bitPrecisionField.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            bitPrecisionField.addModifyListener((event) -> {
                onFieldChanged();
            });
            addHelpIcon(geo2dComposite, "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is roughly equivalent to 60 centimeters of precision using the default range of -180 to 180. Precision is measured by the size in bits of the geohash values used to store location data. You can configure geospatial indexes with up to 32 bits of precision.", 400);
        }
        Composite geo2dsphereComposite = new Composite(container, SWT.NONE);
        geo2dsphereComposite.setLayout(gridLayout().margins(5, 8).columns(3).create());
        geo2dsphereComposite.setLayoutData(gridData().align(4, 4).grab(true, false).create());
        Label sphereTitle = new Label(geo2dsphereComposite, SWT.NONE);
        sphereTitle.setLayoutData(gridData().span(3, 1).create());
        sphereTitle.setText("2D sphere");
        sphereTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Label sphereVersionLabel = new Label(geo2dsphereComposite, SWT.NONE);
        sphereVersionLabel.setLayoutData(gridData().minSize(25, -1).hint(labelWidth, -1).create());
        sphereVersionLabel.setText("Sphere version:");
        sphereVersionCombo = new Combo(geo2dsphereComposite, SWT.READ_ONLY);
        sphereVersionCombo.setLayoutData(gridData().align(4, 4).grab(true, false).create());
        // Item positions equal sphere version numbers: index 0 means no explicit version and
        // indexes 1 and 2 are versions 1 and 2, so populate and onFieldChanged use the selection
        // index directly.
        sphereVersionCombo.setItems(new String[]{"(default)", "Version 1", "Version 2"});
        sphereVersionCombo.select(0);
        // Version 3 is offered only for servers at 3.2 or later, so the combo holds three or four
        // items.
        if (state.getServerVersion().isAtLeast(MongoServerVersion.ofMajorMinor(3, 2))) {
            sphereVersionCombo.add("Version 3");
        }

        sphereVersionCombo.addSelectionListener(new SphereVersionListener(this));
        addHelpIcon(geo2dsphereComposite, "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of 2dsphere indexes. Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.", 400);
        // The haystack group is built only for servers older than 4.9.0; for newer ones
        // bucketSizeField stays null and any bucket size already in the model is cleared before
        // populate runs.
        if (state.getServerVersion().isBefore(MongoServerVersion.of(4, 9, 0))) {
            Composite geoHaystackComposite = new Composite(container, SWT.NONE);
            geoHaystackComposite.setLayout(gridLayout().margins(5, 8).columns(3).create());
            geoHaystackComposite.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            Label haystackTitle = new Label(geoHaystackComposite, SWT.NONE);
            haystackTitle.setLayoutData(gridData().span(3, 1).create());
            haystackTitle.setText("Geo haystack");
            haystackTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
            Label bucketSizeLabel = new Label(geoHaystackComposite, SWT.NONE);
            bucketSizeLabel.setLayoutData(gridData().minSize(25, -1).hint(labelWidth, -1).create());
            bucketSizeLabel.setText("Bucket size:");
            bucketSizeField = (Text) WidgetFactory2.TEXT.create(geoHaystackComposite);
            bucketSizeField.setLayoutData(gridData().align(4, 4).grab(true, false).create());
            bucketSizeField.addModifyListener((event) -> {
                this.onFieldChanged();
            });
            addHelpIcon(geoHaystackComposite, "You must specify the bucketSize option when creating a geoHaystack index. A bucketSize of 5 creates an index that groups location values that are within 5 units from a specified longitude and latitude. The bucketSize determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.", 400);
        } else if (state.getChangeListener().getBucketSize() != null) {
            state.getChangeListener().setBucketSize((Double) null);
        }

        // Must run after all widgets exist, since populate skips any field that is still null.
        this.populate(state.getChangeListener());
        loading = false;
        return container;
    }

    public void populate(IndexDefinition model) {
        // Raised because each setText below fires a modify listener; without it, setting the lower
        // bound would run onFieldChanged while the upper bound field is still empty and store null
        // for the upper bound.
        loading = true;
        // setTextIfPresent skips fields that were not created or are disposed.
        this.setTextIfPresent(lowerBoundField, TextUtils.toText(model.getLowerBound()));
        this.setTextIfPresent(upperBoundField, TextUtils.toText(model.getUpperBound()));
        this.setTextIfPresent(bitPrecisionField, TextUtils.toText(model.getBitPrecision()));
        if (!isNullOrDisposed(sphereVersionCombo)) {
            Integer version = model.getSphereVersion();
            int itemCount = this.sphereVersionCombo.getItemCount();
            if (itemCount > 0) {
                // A version outside the current item range falls back to the default entry: a
                // stored version 3 on a server below 3.2, where the combo has three items, selects
                // index 0, as do null and negative values.
                if (version != null && version >= 0 && version < itemCount) {
                    this.sphereVersionCombo.select(version);
                } else {
                    this.sphereVersionCombo.select(0);
                }
            }
        }

        this.setTextIfPresent(bucketSizeField, TextUtils.toText(model.getBucketSize()));
        // The 2D and sphere controls are disabled only when all four are live; the haystack field
        // is checked separately because it may not exist.
        if (state.isReadOnly() && !isNullOrDisposed(container)) {
            if (!isNullOrDisposed(lowerBoundField) && !isNullOrDisposed(upperBoundField) && !isNullOrDisposed(bitPrecisionField) && !isNullOrDisposed(sphereVersionCombo)) {
                this.lowerBoundField.setEnabled(false);
                this.upperBoundField.setEnabled(false);
                this.bitPrecisionField.setEnabled(false);
                this.sphereVersionCombo.setEnabled(false);
            }

            if (!isNullOrDisposed(bucketSizeField)) {
                this.bucketSizeField.setEnabled(false);
            }
        }

        loading = false;
    }

    public void onFieldChanged() {
        // Ignored while loading, because populate's setText calls land here.
        if (loading) {
        } else {
            Integer version;
            String text;
            Double bucketSize;
            // Each present field is reparsed on every call, whichever one changed, so the model
            // mirrors all visible fields. Blank or unparseable text becomes null: "5" stores 5.0,
            // while "5x" or an empty field stores null.
            if (!isNullOrDisposed(bucketSizeField)) {
                text = bucketSizeField.getText();
                bucketSize = null;
                if (!StringUtils.isBlank(text)) {
                    try {
                        bucketSize = Double.parseDouble(text);
                    } catch (NumberFormatException ex) {
                        // do nothing
                    }
                }

                state.getChangeListener().setBucketSize(bucketSize);
            }

            if (!isNullOrDisposed(sphereVersionCombo)) {
                // The selection index is the version number; index 0, the default entry, stores
                // null.
                version = sphereVersionCombo.getSelectionIndex();
                if (version == 0) {
                    version = null;
                }

                state.getChangeListener().setSphereVersion(version);
            }

            if (!isNullOrDisposed(bitPrecisionField)) {
                text = bitPrecisionField.getText();
                // The local version is reused to hold the parsed bit precision: "26" stores 26,
                // while "26.5" fails integer parsing and stores null.
                version = null;
                if (!StringUtils.isBlank(text)) {
                    try {
                        version = Integer.parseInt(text);
                    } catch (NumberFormatException ex) {
                    }
                }

                state.getChangeListener().setBitPrecision(version);
            }

            if (!isNullOrDisposed(upperBoundField)) {
                text = upperBoundField.getText();
                // bucketSize is reused for the upper and lower bounds, which are parsed as doubles
                // under the same blank-or-invalid-to-null rule.
                bucketSize = null;
                if (!StringUtils.isBlank(text)) {
                    try {
                        bucketSize = Double.parseDouble(text);
                    } catch (NumberFormatException ex) {
                    }
                }

                state.getChangeListener().setUpperBound(bucketSize);
            }

            if (!isNullOrDisposed(lowerBoundField)) {
                text = lowerBoundField.getText();
                bucketSize = null;
                if (!StringUtils.isBlank(text)) {
                    try {
                        bucketSize = Double.parseDouble(text);
                    } catch (NumberFormatException ex) {
                        //do nothing
                    }
                }

                state.getChangeListener().setLowerBound(bucketSize);
            }

            // One notification after all fields are written, so listeners see the model with every
            // field updated.
            state.notifyIndexInfoChanged();
        }
    }

    /**
     * Writes only into a live widget; the haystack field does not exist on servers at 4.9.0 or
     * later.
     */
    private void setTextIfPresent(Text textField, String value) {
        if (isNullOrDisposed(textField)) {
        } else {
            textField.setText(value);
        }
    }
}
