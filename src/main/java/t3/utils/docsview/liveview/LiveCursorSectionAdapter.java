/*
 * Section adapter bound to a LiveCursorView that reports the fixed type "LiveCursorView".
 */
package t3.utils.docsview.liveview;

import t3.utils.sections.SectionAdapter;

class LiveCursorSectionAdapter extends SectionAdapter {
  
  final LiveCursorView owner;
  
  LiveCursorSectionAdapter(LiveCursorView owner) {
    this.owner = owner;
  }
  
  @Override
  public String getType() { return "LiveCursorView";}
}
