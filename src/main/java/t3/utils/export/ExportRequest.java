/*
 * Carries one export's settings: the target file name, the copy mode used as exporter, and whether
 * data is included. All fields are final and set once in the constructor.
 */
package t3.utils.export;

import app.eldanex.gui.AppWindow;

public class ExportRequest {

  public ExportRequest(AppWindow owner, String fileName, CopyMode exporter, boolean includeData) {
    super();
    this.owner = owner;
    this.fileName = fileName;
    this.exporter = exporter;
    this.includeData = includeData;
  }

  public boolean isIncludeData() {
    return includeData;
  }

  public CopyMode getExporter() {
    return exporter;
  }
  public String getFileName() {
    return fileName;
  }


  /**
   * Has no getter; code in the same package reads it directly.
   */
  final AppWindow owner;
  private final CopyMode exporter;
  private final String fileName;
  private final boolean includeData;
}
