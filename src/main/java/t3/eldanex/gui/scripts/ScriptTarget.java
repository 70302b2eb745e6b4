/*
 * Wraps the container a script's output goes to, together with a validity flag and message, and
 * converts it to and from a map. An invalid target stores its message as "invalidPath", and
 * fromMap marks a target invalid whenever that key has a value.
 */
package t3.eldanex.gui.scripts;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.SourceDescriptor;

public class ScriptTarget {


	// Field names are referenced by the XStream aliases in ScriptJob.registerConverters
	private final ValidityMessage WW = ValidityMessage.createDefault();

	private SourceDescriptor WX;

	public ScriptTarget(final SourceDescriptor container) {

		this.WX = container;
	}


	public SourceDescriptor getContainer() {

		return WX;
	}


	public String getContainerType() {
		return WX.getType();
	}

	@SuppressWarnings({
						"rawtypes",
						"unchecked"
				})
	public Map toMap() {

		final Map map = new HashMap();
		map.put("container", WX.toMap());
		// An invalid target with no message still writes "" here, which fromMap reads back as
		// invalid.
		if(!isValid()) {
			map.put("invalidPath", getInvalidPath());
		}
		return map;
	}

	@SuppressWarnings("rawtypes")
	public static ScriptTarget fromMap(final Map map) {

		final var targetPath = new ScriptTarget(SourceDescriptor.fromMap((Map)map.get("container")));
		if(Objects.nonNull(map.get("invalidPath"))) {
			targetPath.setInvalidPath((String)map.get("invalidPath"));
			targetPath.setValid(false);
		}
		return targetPath;
	}

	/**
	 * Equality and hash use only the container, so targets for the same container are equal
	 * whatever their validity.
	 */
	@Override
	public boolean equals(final Object o) {

		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		final ScriptTarget target = (ScriptTarget)o;
		return Objects.equals(WX, target.WX);
	}

	@Override
	public int hashCode() {

		return Objects.hash(WX);
	}

	public String describe() {

		return WX.toString();
	}

	public void setValid(boolean aValid) {

		this.WW.setValid(aValid);
	}

	public void setInvalidPath(String aPath) {

		this.WW.setMessage(aPath);
	}

	public boolean isValid() {

		return this.WW.isValid();
	}

	public String getInvalidPath() {

		return this.WW.getMessage();
	}
}
