/*
 * Handles an update that mixes operators by running SetConverter, UnsetConverter and
 * RenameConverter, in that order, on the same documents with the shared context, and concatenating
 * their records. One document can therefore get up to three UpdateRecords, and operators other
 * than these three add nothing.
 */
package app.update.convert;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.update.model.UpdateContext;

public class CompositeConverter extends UpdateConverter {

    public CompositeConverter(UpdateContext context) {
        super(context);
    }

    @Override
    public List convert(List<Document> docs) {
        Document update = context.getUpdateDocument()
                .orElseThrow(() -> new RuntimeException("Missing Update document"));
        List records = new ArrayList();
        if (update.containsKey("$set")) {
            records.addAll(new SetConverter(context).convert(docs));
        }
        if (update.containsKey("$unset")) {
            records.addAll(new UnsetConverter(context).convert(docs));
        }
        if (update.containsKey("$rename")) {
            records.addAll(new RenameConverter(context).convert(docs));
        }
        return records;
    }

}
