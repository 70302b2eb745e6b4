package app.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.veltavio.tosql.SqlObject;

/**
 * A SQL column type of an {@link ExportProfile}, kept under a fixed identifier so that a mapping
 * can find its chosen type again in a reloaded profile. Default bindings stand for the plain
 * {@link app.veltavio.tosql.SqlType}s; the others are the user's custom types.
 */
public class ExportBinding {
	private final SqlObject object;
	private final UUID identifier;
	private final boolean defaultType;

	public ExportBinding(SqlObject object, UUID identifier, boolean defaultType) {
		this.object = object;
		this.identifier = identifier;
		this.defaultType = defaultType;
	}

	public SqlObject getObject() {
		return object;
	}

	public UUID getIdentifier() {
		return identifier;
	}

	public boolean isDefaultType() {
		return defaultType;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("object", object.toMap());
		map.put("identifier", identifier.toString());
		map.put("defaultType", defaultType);
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ExportBinding fromMap(Map<String, Object> map) {
		return new ExportBinding(SqlObject.fromMap((Map<String, Object>) map.get("object")),
				UUID.fromString((String) map.get("identifier")), (Boolean) map.get("defaultType"));
	}

	/** Bindings are the same when their identifiers are. */
	@Override
	public boolean equals(Object other) {
		return other instanceof ExportBinding && identifier.equals(((ExportBinding) other).identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}
}
