/*
 * Offers a drop-down of SQL type bindings for each mapped field that is not ignored. getChoices
 * builds the options from the field's export profile for its database's SQL format. Along the way
 * it stores that format, the profile's custom objects and the default for the recommended type in
 * fields. getChoiceLabel reads those fields, so labels rely on getChoices having run for the same
 * field first.
 */
package t3.eldanex.gui.migration;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import convert.veltavio.SqlFormat;
import app.veltavio.tosql.SqlType;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import t3.utils.widgets.BaseEditingSupport;

/**
 * The editing support for the mapping fields.
 */
class ObjectEditingSupport extends BaseEditingSupport
{
	private SqlFormat sqlFormat;
	private ExportBinding defaultValue;
	private List customValues;

	// --- cstr

	public ObjectEditingSupport(TreeViewer viewer)
	{
		super(viewer);
	}

	// --- overrides

	@Override
	protected boolean canEdit(Object element)
	{
		if (element instanceof TypedFieldMapping)
			return !((TypedFieldMapping) element).isIgnored();
		return false;
	}

	/**
	 * Appends [DEFAULT] when the binding equals the profile default. Appends [CUSTOM] when the
	 * profile lists the binding as custom or its object reports itself custom; both tags can
	 * appear together.
	 */
	protected String formatLabel(ExportBinding option)
	{
		String value = option.getObject().getSqlType().toNativeDisplayString(sqlFormat, option.getObject());

		if (option.equals(defaultValue))
			value += " [DEFAULT]";

		if (customValues.contains(option) || option.getObject().isCustom())
			value += " [CUSTOM]";

		return value;
	}

	protected ExportBinding getValueObject(Object element)
	{
		return ((TypedFieldMapping) element).getTypeObject();
	}

	protected void setValueObject(Object element, ExportBinding value)
	{
		TypedFieldMapping mapping = (TypedFieldMapping) element;

		// A null choice, or the binding that is already set, leaves the mapping unchanged.
		if (null != value && value != ((TypedFieldMapping) element).getTypeObject())
			mapping.setTypeObject(value);
	}

	protected ExportBinding[] getChildren(Object element)
	{
		TypedFieldMapping field = (TypedFieldMapping) element;
		sqlFormat = field.getTable().getDatabase().getProfile().getSqlFormat();
		SqlType recommended = field.getRecommendedSqlType();

		ExportProfile profile = (ExportProfile) field.getOptions().get(sqlFormat);
		customValues = profile.getCustomObjects();
		List<ExportBinding> options = profile.getAllObjects();

		// select the default type
		defaultValue = profile.getDefaultObject(recommended);

		// sort by SQL type
		options.sort(Comparator
				.comparing(o -> (o).getObject().getSqlType().toNativeDisplayString(sqlFormat, o.getObject())));

		// Returned sorted by native display string, so the drop-down reads alphabetically.
		return options.toArray(new ExportBinding[0]);
	}

	@Override
	protected Object[] getChoices(Object element)
	{
		return getChildren(element);
	}

	@Override
	protected void applyChoice(Object element, Object value)
	{
		setValueObject(element, (ExportBinding) value);
	}

	@Override
	protected Object getCurrentChoice(Object element)
	{
		return getValueObject(element);
	}

	@Override
	protected String getChoiceLabel(Object element)
	{
		return formatLabel((ExportBinding) element);
	}

}
