/*
 * Rebuilds the type-picker popup menu and shows it each time the attached widget is selected. The
 * common types (string, the numeric types, boolean, date, object id, array and object) go directly
 * into the menu. The rarer scalar types go into an "Other types" cascade submenu that is appended
 * after them. Every item is created through the dialog's addTypeItem, which also receives the set
 * of types already used by the dialog's rules.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuItemGroup;
import app.eldanex.gui.MenuUtils;
import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

class OtherTypesMenuAdapter extends SelectionAdapter
{
    final Menu menu;
    final FieldMaskingDialog typeMenu;

    OtherTypesMenuAdapter(FieldMaskingDialog typeMenu, Menu menu)
    {
        this.typeMenu = typeMenu;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Without a menu there is nothing to fill or show, so the selection is ignored.
        if(SwtUtils.isNull(this.menu))
        {
            return;
        }

        // A fresh submenu is made on every selection. The parent menu is then emptied, so items
        // from an earlier opening are not listed twice.
        final Menu otherTypesSubMenu = new Menu(this.menu);

        MenuUtils.clearItems(otherTypesSubMenu);
        MenuUtils.clearItems(this.menu);

        final MenuItemGroup mainTypes = new MenuItemGroup();
        final MenuItemGroup otherTypes = new MenuItemGroup();

        // Collects the distinct types of the dialog's current rules; addTypeItem is given this set
        // alongside each candidate type.
        Set rulesListTypes = this.typeMenu.rules.stream()
            .map(MaskingRule::getMongoType)
            .collect(Collectors.toUnmodifiableSet());

        // The rare types are grouped and placed in the submenu first, before the main items are
        // built.
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.timestampType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.codeType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.codeWithScopeType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.regexType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.binaryType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.symbolType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.maxKeyType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.minKeyType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.dbRefType);
        this.typeMenu.addTypeItem(otherTypes, rulesListTypes, ScalarSchemaType.nullType);

        MenuUtils.addItems(otherTypesSubMenu, otherTypes);

        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.stringType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.intType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.longType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.decimalType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.numberType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.booleanType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.dateType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ScalarSchemaType.objectIdType);
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ArraySchema.create());
        this.typeMenu.addTypeItem(mainTypes, rulesListTypes, ObjectSchema.create());

        // The main items are added before the cascade item is created, so "Other types" ends up
        // below them.
        MenuUtils.addItems(this.menu, mainTypes);

        MenuItem otherTypesMenuItem = new MenuItem(this.menu, SWT.CASCADE);
        otherTypesMenuItem.setText("Other types");
        otherTypesMenuItem.setMenu(otherTypesSubMenu);

        // Shows the popup; SWT places a popup menu at the cursor unless a location was set on it.
        this.menu.setVisible(true);
    }
}
