/*
 * Holds a script job, an id plus an ordered list of ScriptJobUnit objects, and turns it to and
 * from a plain map. toMap writes version 2 with the id as a string and one map per unit. The map
 * constructor reads that back and also accepts version-1 maps holding a UUID object, which is what
 * lets copy() run toMap through the constructor. registerConverters must be applied to an XStream
 * instance before it reads or writes jobs.
 */
package t3.eldanex.gui.scripts;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.SourceDescriptor;
import t3.utils.export.FileSource;

public class ScriptJob {

  /**
   * Written by toMap; the map constructor treats any version above 1 as meaning the id is a
   * string.
   */
  private static final int VERSION = 2;

	// Field names are referenced by the XStream aliases in registerConverters
	UUID WL;

	private List WM = new ArrayList();


	public ScriptJob(final UUID id) {

		this.WL = id;
	}

	@SuppressWarnings({
											"rawtypes",
											"unchecked"
										})
					public ScriptJob(final Map map) {

		WM = new ArrayList();

		// A version above 1 means the id was written as a string, version 1 means a UUID object,
		// and a map without "jobId" gets a fresh random id.
		if(map.containsKey("jobId") && ((Integer)map.get("version")) > 1) {
			this.WL = UUID.fromString((String)map.get("jobId"));
		} else if(map.containsKey("jobId") && ((Integer)map.get("version")) == 1) {
			this.WL = (UUID)map.get("jobId");
		} else {
			this.WL = UUID.randomUUID();
		}

		// The map must hold the "intelliShellScriptJobUnits" list; each entry is rebuilt by
		// ScriptJobUnit.fromMap, in list order.
		for(final Map unitMap: (List<Map>)map.get("intelliShellScriptJobUnits")) {
			WM.add(ScriptJobUnit.fromMap(unitMap));
		}
	}

	public UUID getJobId() {

		return WL;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in this job.
	 */
	public void setUnits(final List units) {

		this.WM = units;
	}

	public List getUnits() {

		return WM;
	}

	@SuppressWarnings({
											"rawtypes",
											"unchecked"
										})
					public Map toMap() {

		final Map map = new HashMap();
		map.put("version", VERSION);
		map.put("jobId", WL.toString());
		final var lst = (List)((List<ScriptJobUnit>)WM).stream().map(ScriptJobUnit::toMap).collect(Collectors.toList());
		map.put("intelliShellScriptJobUnits", lst);
		return map;
	}

	// For simplicity of implementation and synchronization, just clone the contents by serializing/deserialization so that both Jobs are completely independent
	public ScriptJob copy() {

		return new ScriptJob(toMap());
	}

	public ScriptJob duplicate() {

		// The copy keeps the old job and unit ids; regenerating them gives the duplicate new ids
		// while script, source and target stay the same.
		final var newJob = copy();
		newJob.regenerateIds();
		return newJob;
	}

	@SuppressWarnings("unchecked")
	public void regenerateIds() {

		WL = UUID.randomUUID();
		final List<ScriptJobUnit> jobunits = WM;
		for(final var unit: jobunits) {
			unit.regenerateId();
		}
	}

	/**
	 * aliasField binds an element name per class, so "IA" serves both ScriptJobUnit and
	 * UnitSourceLabel without clashing. Fetching each field by getDeclaredField makes a renamed
	 * field throw here instead of writing a different name.
	 */
	public static void registerConverters(final XStream aStream) {

		try {
			aStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("WL").getName());
			aStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("WM").getName());

			aStream.aliasField("Jb", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WN").getName());
			aStream.aliasField("fJ", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("Hp").getName());
			aStream.aliasField("Jc", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WO").getName());
			aStream.aliasField("Jd", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WP").getName());
			aStream.aliasField("Je", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WQ").getName());
			aStream.aliasField("IA", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("Wr").getName());
			aStream.aliasField("Jf", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WR").getName());
			aStream.aliasField("Jg", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WS").getName());
			aStream.aliasField("Jh", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField("WT").getName());

			aStream.aliasField("IA", UnitSourceLabel.class, UnitSourceLabel.class.getDeclaredField("Wr").getName());

			aStream.aliasField("Ji", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("WU").getName());
			aStream.aliasField("Gb", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("TD").getName());
			aStream.aliasField("Jj", ScriptUnitItem.class, ScriptUnitItem.class.getDeclaredField("WV").getName());

			aStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("WW").getName());
			aStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("WX").getName());

			aStream.aliasField("Jm", ValidityMessage.class, ValidityMessage.class.getDeclaredField("WY").getName());
			aStream.aliasField("Jn", ValidityMessage.class, ValidityMessage.class.getDeclaredField("WZ").getName());

			aStream.aliasField("bsa", FileSource.class, FileSource.class.getDeclaredField("auM").getName());
			aStream.aliasField("boa", FileSource.class, FileSource.class.getDeclaredField("bOo").getName());

			aStream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
			aStream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptJobUnit.class);
			aStream.aliasType("t3.eldanex.gui.h.a.b.d", ScriptUnitItem.class);
			aStream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
			aStream.aliasType("t3.eldanex.gui.h.a.b.f", ValidityMessage.class);
			aStream.aliasType("t3.utils.export.u", SourceDescriptor.class);
			aStream.aliasType("t3.utils.export.w", FileSource.class);

		} catch(NoSuchFieldException e) {
			// The first missing field ends registration, leaving every later alias unregistered;
			// the error is only logged.
			Logger.error(e, "Field not found");
		}
	}
}
