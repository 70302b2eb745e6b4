package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A MongoDB view: its name, the collection (or view) it reads from and its aggregation pipeline.
 */
public class ViewInfo {

	public final String name;
	public final String viewOn;
	public final List<Document> pipeline;

	public ViewInfo(String name, String viewOn, List<Document> pipeline) {
		this.name = name;
		this.viewOn = viewOn;
		this.pipeline = pipeline;
	}

	/**
	 * The "create" command that makes this view: {create: name, viewOn, pipeline}. The command name
	 * comes first, as the server requires; setting "create" to another name makes a copy.
	 */
	public Document toDocument() {
		return new Document("create", name).append("viewOn", viewOn).append("pipeline", new ArrayList<>(pipeline));
	}
}
