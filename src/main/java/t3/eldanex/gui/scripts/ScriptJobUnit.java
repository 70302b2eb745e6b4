/*
 * Describes one unit of a script job: a source export item, the script text, a target and its file
 * path, a unit number and a unit id, plus listeners told of each export. Setting the source also
 * refreshes the source id and the label, and setting the target rewrites the target path from the
 * target's description. toMap writes version 2 with string ids and nested source and target maps.
 * fromMap reads that back, and treats a map with no version or version 1 as holding UUID and
 * ExportItem objects directly.
 */
package t3.eldanex.gui.scripts;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.ExportItemType;
import t3.utils.dataio.files.FileExporter;

public class ScriptJobUnit {

	public static ScriptJobUnit create(final UUID id, final ExportItem source) {

		// A null id is replaced by a random one.
		return new ScriptJobUnit(Objects.nonNull(id) ? id : UUID.randomUUID(), source);
	}

	// Field names are referenced by the XStream aliases in ScriptJob.registerConverters
	UUID WN;

	UUID Hp;

	String WO;

	String WP;

	private Integer WT;

	UnitSourceLabel WQ;

	ScriptTarget WR;

	ExportItem Wr;
	/**
	 * Listeners in the order they were added; each receives the exported file path as a string.
	 * They are not written by toMap.
	 */
	private List		WS	= new ArrayList();


	/**
	 * The source must not be null, since its id and a label built from it are taken here.
	 */
	private ScriptJobUnit(UUID id, final ExportItem finderTreeItem) {

		this.WN = id;
		this.Hp = finderTreeItem.getId();
		this.Wr = finderTreeItem;
		setLabel(new UnitSourceLabel(finderTreeItem));
	}

	private ScriptJobUnit(UUID id, final String script, final String targetFilePath, final ExportItem source, final Integer unitNumber, final ScriptTarget intelliShellScriptTarget) {

		this.WN = id;
		this.Hp = source.getId();
		this.WO = script;
		this.WP = targetFilePath;
		this.Wr = source;
		this.WT = unitNumber;
		this.WR = intelliShellScriptTarget;
		setLabel(new UnitSourceLabel(source));
	}

	public UUID getUnitId() {

		return WN;
	}

	public void setLabel(final UnitSourceLabel label) {

		this.WQ = label;
	}

	public Integer getUnitNumber() {

		return WT;
	}

	public void setUnitNumber(Integer unitNumber) {

		this.WT = unitNumber;
	}

	public UnitSourceLabel getLabel() {

		return WQ;
	}

	public UUID getSourceId() {

		return Hp;
	}

	public void setSourceId(UUID sourceId) {

		this.Hp = sourceId;
	}

	public String getScript() {

		return WO;
	}

	public void setScript(final String script) {

		this.WO = script;
	}

	public ExportItem getSource() {

		return Wr;
	}

	public String getTargetFilePath() {

		return WP;
	}

	public void setTargetFilePath(final String targetFilePath) {

		this.WP = targetFilePath;
	}

	public void setSource(final ExportItem source) {

		this.Wr = source;
		this.Hp = source.getId();
		setLabel(new UnitSourceLabel(source));
	}

	public boolean hasSource() {

		// False both when no source is set and when the source reports itself unavailable.
		return Objects.nonNull(Wr) && Wr.isAvailable();
	}

	public ScriptTarget getTarget() {

		return WR;
	}

	public void setTarget(final ScriptTarget intelliShellScriptTarget) {

		this.WR = intelliShellScriptTarget;
		// The target must not be null; the stored path is replaced by its description, so the next
		// setTarget overwrites any setTargetFilePath value.
		this.WP = WR.describe();
	}

	public String describe() {

		// Requires a target; a connection that can't be found by the source id is shown as
		// placeholder text instead.
		final var conn = (Connection2)ConnectionManager.getInstance().getConnection(getSourceId());
		final var bldr = new StringBuilder();
		bldr.append("Source connection (MongoDB):\n\t").append((Objects.nonNull(conn)
																			 ? conn.getName()
																			 : "<Connection not found>"));
		bldr.append("\nTarget File path:\n\t ").append(getTarget().describe());
		return bldr.toString();
	}

	public String getDefaultExtension() {

		return ".txt";
	}

	public void regenerateId() {

		WN = UUID.randomUUID();
	}

  public void addListener(Consumer consumer) {
    WS.add(consumer);
  }

  public Path export(Path aDirectory) {
    // Listeners run only after FileExporter.export returns, each with the path it gave back.
    Path filePath = FileExporter.export(aDirectory, this);


    notifyListeners(filePath);
    return filePath;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public void notifyListeners(Path filePath) {
    WS.forEach(l -> {
      ((Consumer) l).accept(filePath.toString());
    });
  }

	@SuppressWarnings({
							  "rawtypes",
							  "unchecked"
					  })
	public Map toMap() {

		final Map map = new HashMap();
		map.put("version", 2);
		map.put("unitId", WN.toString());
		map.put("script", WO);
		map.put("targetFilePath", WP);
		// The source must be set; the source id and label are not written because fromMap rebuilds
		// both from the source.
		map.put("source", Wr.toMap());
		map.put("unitNumber", WT);
		// A missing target is stored as null, which fromMap reads back as no target.
		map.put("intelliShellScriptTarget", Objects.nonNull(WR) ? WR.toMap() : null);
		return map;
	}

	@SuppressWarnings("rawtypes")
	public static ScriptJobUnit fromMap(final Map map) {

		UUID id = null;
		String script = null;
		String targetFilePath = null;
		ExportItem source = null;
		Integer unitNumber = null;
		ScriptTarget target = null;

		// No version, or version 1, means the id was stored as a UUID object; toMap's version 2
		// stores it as a string.
		if(Objects.nonNull(map.get("version")) && ((Integer)map.get("version")) > 1) {
			id = UUID.fromString((String)map.get("unitId"));
		} else {
			id = (UUID)map.get("unitId");
		}

		script = (String)map.get("script");
		targetFilePath = (String)map.get("targetFilePath");
		if(Objects.nonNull(map.get("version")) && ((Integer)map.get("version")) > 1) {
			final var src = (Map)map.get("source");
			// The nested source map must hold its item type name under "type", which picks the
			// ExportItemType passed to ConnectionExportSource.fromMap.
			source = ConnectionExportSource.fromMap(ExportItemType.valueOf((String)src.get("type")), src);
		} else {
			source = (ExportItem)map.get("source");
		}

		unitNumber = (Integer)map.get("unitNumber");
		target = Objects.nonNull(map.get("intelliShellScriptTarget")) ? ScriptTarget.fromMap((Map)map.get("intelliShellScriptTarget")) : null;
		return new ScriptJobUnit(id, script, targetFilePath, source, unitNumber, target);
	}
}
