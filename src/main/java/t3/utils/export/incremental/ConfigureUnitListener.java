/*
 * Opens the incremental execution dialog for one export unit when its control is selected. The
 * dialog is seeded from the unit's model and from the registry's queue and resume point for the
 * unit's id. On OK, the enabled flag, resume field and resume point are written back, and the
 * owning panel is notified.
 */
package t3.utils.export.incremental;

import java.util.Deque;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ResumePoint;

class ConfigureUnitListener extends SelectionAdapter {
  final Composite parent;
  final IncrementalPanel owner;

  ConfigureUnitListener(IncrementalPanel panel, Composite composite) {
    this.owner = panel;
    this.parent = composite;

  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    UUID uuid = owner.model.getUnitId();
    ActiveOperationRegistry registry = ActiveOperationRegistry.getInstance();
    Deque exportRequests = registry.getQueue(uuid);
    ResumePoint resumePoint = registry.getResumePoint(uuid);
    IncrementalExecutionDialog d = new IncrementalExecutionDialog(
        parent.getShell(),
        (Set) owner.configSupplier.get(),
        owner.model.isEnabled(),
        owner.model.getResumeField(),
        resumePoint,
        exportRequests);
    if (d.open() == Window.OK) {
      boolean isEnabled = d.isEnabled();
      owner.model.setEnabledState(isEnabled);
      if (isEnabled) {
        owner.model.setResumeField(d.getFieldName());
        ResumePoint rp = d.getResumePoint();
        // A null or absent resume point clears the registry entry instead of storing it. When the
        // unit is disabled, the stored field and resume point are left as they were.
        if (rp != null && rp.isPresent()) {
          registry.setResumePoint(uuid, rp);
        } else {
          registry.clearResumePoint(uuid);

        }
      }
      // This runs only after OK, and onChange runs before the panel refreshes.
      owner.onChange.run();
      owner.refresh();
    }
  }
}
