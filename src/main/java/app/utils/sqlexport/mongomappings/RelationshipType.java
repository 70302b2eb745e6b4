/*
 * Lists the four ways a child relationship can be mapped, each pairing display text with its
 * mapping class, a constructor used by createRelationship, and an icon. isApplicableFor filters
 * the types by visitor class. MappingVisitor kinds get types whose class is an EmbedTarget,
 * FormatMappingVisitor kinds get LinkTarget types, and any other visitor gets none.
 */
package app.utils.sqlexport.mongomappings;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

import app.utils.ScriptHost;
import app.utils.gui.SharedImages;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public enum RelationshipType implements ScriptHost {
    EMBED("Embed", EmbedMapping.class, EmbedMapping::new, IconName.RelationshipTypeEmbed),
    LINK_ON_CHILD("Table, PK \u2190 FK", ChildLinkMapping.class, ChildLinkMapping::new, IconName.TableLinkOnChild),
    LINK_ON_PARENT("Table, FK \u2192 PK", ParentLinkMapping.class, ParentLinkMapping::new, IconName.TableLinkOnParent),
    DETACH("Table, No Link", RelationMapping.class, RelationMapping::new, IconName.TableNotLinked);

    private final String displayText;
    private final Supplier creationFunction;
    private final Class relationshipClass;
    private final IconName icon;
    /**
     * Loaded on the first getIconImage call and then reused for the life of the constant.
     */
    private Image iconImage = null; // Lazily initialized

    private RelationshipType(String displayText, Class relationshipClass, Supplier creationFunction,
            IconName icon) {
        this.displayText = displayText;
        this.relationshipClass = relationshipClass;
        this.creationFunction = creationFunction;
        this.icon = icon;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public Class getRelationshipClass() {
        return this.relationshipClass;
    }

    public boolean isApplicableFor(Class visitorClass) {
        boolean result = false;

        // MappingVisitor is checked first, so a visitor class of both kinds is treated as a
        // MappingVisitor.
        if (MappingVisitor.class.isAssignableFrom(visitorClass)) {
            result = EmbedTarget.class.isAssignableFrom(this.relationshipClass);
        } else if (FormatMappingVisitor.class.isAssignableFrom(visitorClass)) {
            result = LinkTarget.class.isAssignableFrom(this.relationshipClass);
        }

        return result;
    }

    public Mapping createRelationship() {
        return (Mapping)this.creationFunction.get();
    }

    public Image getIconImage() {
        if (null == iconImage) {
            iconImage = SharedImages.loadImage(ImageRegistry.lookup(icon));
        }
        return iconImage;
    }

    /**
     * Matches the class exactly, not subclasses; an unmatched class falls back to DETACH.
     */
    public static RelationshipType forClass(Class type) {
        for(RelationshipType fd : values()) {
            if (fd.getRelationshipClass().equals(type)) {
                return fd;
            }
        }
        return DETACH;
    }
}
