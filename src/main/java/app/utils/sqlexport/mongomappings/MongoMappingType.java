package app.utils.sqlexport.mongomappings;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.SharedImages;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The kinds of field mapping, with their display text and icon; toMap writes the name as "type".
 */
public enum MongoMappingType {
	VALUE("Column", ValueMapping.class, IconName.FieldEdit),
	OBJECT("Object", ObjectMapping.class, IconName.ObjectAdd),
	ARRAY_ELEMENTS_TO_COLUMNS("Array elements to columns", ArrayColumnsMapping.class, IconName.ColumnAdd),
	ARRAY_ELEMENTS_TO_ROWS("Array elements to rows", ArrayRowsMapping.class, IconName.ArrayAdd);

	private final String displayText;
	private final Class mappingClass;
	private final IconName icon;
	private Image iconImage = null; // Lazily initialized

	private MongoMappingType(String displayText, Class mappingClass, IconName icon) {
		this.displayText = displayText;
		this.mappingClass = mappingClass;
		this.icon = icon;
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * Loaded on first request and kept in the constant, so all callers share one Image.
	 */
	public Image getIconImage() {
		if (null == iconImage) {
			iconImage = SharedImages.loadImage(ImageRegistry.lookup(icon));
		}
		return iconImage;
	}

	/**
	 * Matches the exact class only; null for any other class.
	 */
	public static MongoMappingType forClass(Class type) {
		for (MongoMappingType t : values()) {
			if (t.mappingClass.equals(type)) {
				return t;
			}
		}
		return null;
	}
}
