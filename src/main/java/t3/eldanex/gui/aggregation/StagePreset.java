/*
 * Preset choices whose toString text is what the preset combo shows and compares.
 */
package t3.eldanex.gui.aggregation;

public enum StagePreset {
  DEFAULT("Default"),
  CUSTOM("Custom"),
  EMPTY("---");
         
  private String name;

  StagePreset(String name) {
     this.name = name;
  }

  @Override
  public String toString() {
     return name;
  }
}
