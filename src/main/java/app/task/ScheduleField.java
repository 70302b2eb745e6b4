package app.task;

import java.time.ZonedDateTime;

/**
 * One field of a schedule pattern (a day of the month, a weekday...): "*" or a comma-separated
 * list of values that a subclass resolves against the time it is matched with.
 */
public abstract class ScheduleField {

  private final String field;

  protected ScheduleField(String field) {
    this.field = field;
  }

  /** The value of this field at time t. */
  protected abstract int fieldValue(ZonedDateTime t);

  /**
   * The value one item of the field stands for at time t, -1 when it stands for none then.
   *
   * @throws IllegalArgumentException when the item is not valid for this field
   */
  protected abstract int resolveValue(ZonedDateTime t, String item);

  /** Whether time t falls on one of the field's values. */
  public boolean matches(ZonedDateTime t) {
    if (field.trim().equals("*")) {
      return true;
    }
    for (String item : field.split(",")) {
      if (resolveValue(t, item.trim()) == fieldValue(t)) {
        return true;
      }
    }
    return false;
  }
}
