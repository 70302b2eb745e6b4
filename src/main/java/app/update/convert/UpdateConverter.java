package app.update.convert;

import java.util.List;

import org.bson.Document;

import app.update.model.UpdateContext;
import app.utils.UnsetMarker;

/**
 * Abstract converter that transforms given update command into records which
 * represent the change that occurred in the document
 */
public abstract class UpdateConverter {

    protected final UpdateContext context;

    public UpdateConverter(UpdateContext context) {
        this.context = context;
    }

    /**
     * The list is raw; subclasses fill it with UpdateRecord or DeleteRecord objects.
     */
    public abstract List convert(List<Document> docs);
    
    /**
     * Converts object's value to null if object is instance of UnsetMarker
     */
    protected Object sanitize(Object obj) {
        return (obj instanceof UnsetMarker) ? null : obj;
    }

}
