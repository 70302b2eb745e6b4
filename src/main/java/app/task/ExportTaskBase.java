package app.task;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.ImportJob;
import t3.utils.export.importunit.ImportUnit;

/**
 * A task that runs a job of units (an import or export job), held in {@link #exportJob}; the
 * task's connection is the target connection of the job's first unit.
 */
public abstract class ExportTaskBase extends AbstractTask {

  protected ImportJob exportJob;

  protected ExportTaskBase(String name, ImportJob job) {
    super(name);
    this.exportJob = job;
  }

  protected ExportTaskBase(Map map) {
    super(map);
  }

  /**
   * The target connection of the job's first unit, null for a job without units.
   */
  public UUID getConnectionId() {
    List units = exportJob.getImportUnits();
    return units.isEmpty() ? null : ((ImportUnit) units.get(0)).getTarget().getConnectionId();
  }

  @Override
  public List getConnectionIds() {
    UUID connectionId = getConnectionId();
    return connectionId == null ? List.of() : List.of(connectionId);
  }

  /** Whether the job is set up so that it can run. */
  public abstract boolean isValid();

  /** The name of the job's source, as the task list shows it. */
  public abstract String getSourceName();

  /** The units of the job that this task runs. */
  public abstract List getExportUnits();
}
