/*
 * Preference page with no settings of its own: it shows a wrapped description and one link per
 * child category. A click on a link passes that child's CategoryNode to the onCategorySelected
 * consumer through CategoryLinkListener. The description label and each link are registered with
 * the inherited addEntry as a pair of their text and control. When a JDBC drivers callback is
 * supplied, the JDBC drivers link is instead shown or hidden by edition, and the callback receives
 * a Runnable so the check can be rerun later.
 */
package t3.utils.gui.license.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * <p>Preferences page not for settings, but for links to subcategories</p>
 */

public class CategoryOverviewPanel extends FilterablePanel
{
    private String description;
    private java.util.List categories = new ArrayList<>();
    /**
     * Package-private so that CategoryLinkListener can call it.
     */
    Consumer onCategorySelected;
    private Consumer onJdbcDriversAvailable;

    public CategoryOverviewPanel(Composite master, String description, Consumer onSelected,
                                 java.util.List categories )
    {
        // Passes a null JDBC callback, so every link is registered the ordinary way.
        this(master, description, onSelected, categories, null );
    }

    public CategoryOverviewPanel(Composite master, String description, Consumer onSelected,
                                 java.util.List categories, Consumer onJdbcDriversAvailable )
    {
        super( master );
        this.description = description;
        // Copies the given nodes into this panel's own list, so later changes to the caller's list
        // do not alter the links.
        this.categories.addAll(  categories);
        this.onCategorySelected = onSelected;
        this.onJdbcDriversAvailable = onJdbcDriversAvailable;
    }

    @Override
    protected void createControls(Composite master )
{
        composite = new Composite(master, SWT.NONE);
        GridLayout gridLayout = GridLayoutBuilder.create()
                .margins( 20, 10 )
                .spacing( 25, 0 )
                .build();
        composite.setLayout( gridLayout );
        GridData gridData = GridDataBuilder.create()
                .grab( true, true )
                .align( 4, 4 )
                .build();
        composite.setLayoutData( gridData );

        // description of this part of the panel
        Composite textComposite = new Composite(composite, SWT.NONE );
        GridLayout layout = GridLayoutBuilder.create().spacing( 5, 5 ).build();
        textComposite.setLayout( layout );
        gridData = GridDataBuilder.create().grab(true, false ).align( 4, 4 ).build();
        textComposite.setLayoutData( gridData );
        // The supplier builds the label when it is invoked and returns the description paired with
        // that label.
        addEntry( () -> {
            Label label = new Label( textComposite, SWT.WRAP );
            String text = description;
            label.setText(text);
            GridData textData = GridDataBuilder.createDefault().grab( true, false ).build();
            label.setLayoutData(textData);
            return new Pair( text, label );
        } );
        // Second section of the page with links to other categories

        // links text
        Composite linkComposite = new Composite(composite, SWT.NONE );
        GridLayout linkLayout = GridLayoutBuilder.create().margins( 5, 5 ).spacing( 5,5 ).build();
        linkComposite.setLayout( linkLayout );
        GridData linkData = GridDataBuilder.create().grab( false, true ).align( 4, 4 ).build();
        linkComposite.setLayoutData(linkData);

        // Iterate through categories and create links
        for (Object cat : categories) {
            CategoryNode category = (CategoryNode) cat;

            Link link = new Link(linkComposite, SWT.NONE);

            String name = category.getName();
            // The link text and its anchor both use the category name, and the same name is the
            // text under which the link is registered.
            link.setText("<a href=\"" + name + "\">" + name + "</a>");
            GridData categoryData = GridDataBuilder.create().build();
            link.setLayoutData(categoryData);

            Pair entry = new Pair( name, link );

            // Add selection listener to the link
            link.addSelectionListener(new CategoryLinkListener( this, category ) );

            // the JDBC drivers link is shown or hidden depending on the edition, and rechecked on callback
            if ( onJdbcDriversAvailable != null && category.getName() == PreferenceCategory.JDBC_DRIVERS.getCategoryName() ) {
                onJdbcDriversAvailable.accept( (Runnable) ( () -> updateLinkVisibility(entry, link) ) );
                updateLinkVisibility( entry, link );
            }
            else {
                // add the link to the registry
                addEntry( () -> entry );
            }
        }

        new Link(linkComposite, SWT.NONE);
    }

    /**
     * In the free version the entry is removed, the link is hidden and its GridData is excluded so
     * the grid leaves no gap. Otherwise the entry is added and the link is shown. The whole
     * composite is then laid out again with the changed and all flags set, so the sizes update.
     */
    private void updateLinkVisibility( Pair entry, Link link )
    {
        boolean isFreeVersion = AppInfo.getInstance().isFreeVersion();
        if ( isFreeVersion ) {
            removeEntry( () -> entry );
        }
        else {
            // add it back into the registry
            addEntry( () -> entry );
        }
        ( (GridData) link.getLayoutData() ).exclude = isFreeVersion;
        link.setVisible( !isFreeVersion );
        composite.layout(true, true);
    }


    @Override
    protected void apply() {

    }

    /**
     * The page holds no settings, so resetting only calls the empty apply.
     */
    @Override
    public void resetToDefaults()
    {
        apply();
    }
}
