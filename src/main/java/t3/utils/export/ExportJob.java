/*
 * Holds a list of export units and shared scope options under a job id, and converts to and from a
 * map of plain values. Copies are made by running toMap and then the map constructor, so a copy
 * carries only what those two methods carry. A map with no "version" key is read in the older flat
 * layout.
 */
package t3.utils.export;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.Feature;
import t3.utils.export.unit.ExportContext;

public class ExportJob
{

	/**
	 * toMap writes this value. The map constructor only checks whether a version is present and
	 * never compares its value.
	 */
	private static final int VERSION = 1;
	private UUID jobId;
	private ExportScope globalOptions;
	private List<ExportContext> exportUnits;

	public ExportJob(ExportScope globalExportOptions,
	                 List<ExportContext> exportUnits)
	{
		this.jobId = UUID.randomUUID();
		this.globalOptions = globalExportOptions;
		// List.copyOf gives an unmodifiable list and rejects null units. Adding through
		// getExportUnits therefore fails for jobs built here but works for the other two
		// constructors, which start from an ArrayList.
		this.exportUnits = List.copyOf(exportUnits);
	}

	public ExportJob(UUID jobId, ExportScope globalExportOptions)
	{
		this.jobId = jobId;
		this.globalOptions = globalExportOptions;
		this.exportUnits = new ArrayList<>();
	}

	public ExportJob(Map<String, Object> map)
	{
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> exportMaps = (List<Map<String, Object>>)map
				.get("exportUnits");
		this.exportUnits = new ArrayList<>();

		for (Map<String, Object> m : exportMaps) {
			this.exportUnits.add(ExportContext.fromMap(m));
		}

		Integer version = (Integer)map.get("version");
		if (map.containsKey("jobId")) {
			// A present jobId is cast to UUID, so it must be stored as a UUID object and not as a
			// string.
			this.jobId = (UUID)map.get("jobId");
		} else {
			this.jobId = UUID.randomUUID();
		}

		if (version == null) {
			// The older layout keeps the scope options as top-level keys. disableCursorTimeout is
			// unboxed and so must be present. A missing defaultFilePlaceholder becomes "", and the
			// last three arguments are fixed.
			this.globalOptions = new ExportScope((String)map.get("defaultPath"),
			                                             (String)map
					                                                                      .get("invalidCharReplacement"),
			                                             (boolean)map
					                                                                      .get("disableCursorTimeout"),
			                                             (String)map
					                                                                      .getOrDefault("defaultFilePlaceholder",
			                                                                                    ""),
			                                             false,
			                                             UpdatePolicy.ASK_NEXT_TIME,
			                                             true);
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> globalOptionsMap = (Map<String, Object>)map
					.get("globalExportOptions");
			this.globalOptions = ExportScope.fromMap(globalOptionsMap);
		}
	}

	public Map<String, Object> toMap()
	{
		Map<String, Object> map = new HashMap<>();
		map.put("version", VERSION);
		map.put("jobId", this.jobId);
		map.put("globalExportOptions", this.globalOptions.toMap());

		List<Map<String, Object>> eList = new ArrayList<>();

		for (ExportContext unit : this.exportUnits) {
			eList.add(unit.toMap());
		}

		map.put("exportUnits", eList);

		return map;
	}

	public ExportJob copy()
	{
		// Keeps the same job id and whatever unit ids the unit maps carry. Use copyWithNewJobId
		// when the copy must be told apart.
		return new ExportJob(toMap());
	}

	public ExportJob copyWithNewJobId()
	{
		ExportJob copy = copy();
		copy.renewJobId();
		return copy;
	}

	public void renewJobId()
	{
		// Gives the job a fresh id and renews the id of each unit as well.
		this.jobId = UUID.randomUUID();
		for (ExportContext unit : this.exportUnits) {
			unit.renewId();
		}
	}

	public UUID getJobId()
	{
		return this.jobId;
	}

	public List<ExportContext> getExportUnits()
	{
		return this.exportUnits;
	}

	public void setExportUnits(List<ExportContext> exportUnits)
	{
		this.exportUnits = exportUnits;
	}

	public ExportScope getGlobalOptions()
	{
		return this.globalOptions;
	}

	public void setGlobalOptions(ExportScope globalOptions)
	{
		this.globalOptions = globalOptions;
	}

	public String describe()
	{
		StringBuilder builder = new StringBuilder();
		// Lists at most ten units. Example: with 14 units, the first 10 are listed, each on its
		// own line, followed by "And 4 more units".
		int len = Math.min(10, exportUnits.size());

		builder.append("Export:\n");
		builder.append(exportUnits.stream().limit(len)
		                          .map(e -> String.format("\n%s", e.describe()))
		                          .collect(Collectors.joining()));

		if (len < exportUnits.size()) {
			builder.append(
					String.format("\nAnd %d more units",
					              exportUnits.size() - len));
		}

		return builder.toString();
	}

	public Set<Feature> getTargetKeys()
	{
		// Folds the units' key sets into one, starting from an empty set. Guava's Sets.union
		// returns views, so the result is a chain of views over each unit's sets.
		return this.exportUnits.stream()
		                       .map(ExportContext::getTargetKeys)
		                       .reduce(Collections.emptySet(),
		                               Sets::union);
	}

	public List<String> validate()
	{
		// Returns at most one warning. The checks run in order, and each of the last two fires
		// only when every unit fails it. A job where some units are usable returns an empty list.
		List<String> warnings = new ArrayList<>();
		if (this.exportUnits.isEmpty()) {
			warnings.add("There are no export units");
		} else if (this.exportUnits.stream()
		                           .allMatch(e -> e.getSource().isStale())) {
			warnings.add("All export units are stale.");
		} else if (this.exportUnits.stream()
		                           .allMatch(e -> !e.hasValidTargetPath())) {
			warnings.add("All export units have invalid target path.");
		}

		return warnings;
	}

}
