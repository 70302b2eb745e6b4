package t3.utils.docsview.liveview;

import t3.utils.sections.LabelFormatter3;

class LiveCursorSectionAdapter extends LabelFormatter3 {
  
  final LiveCursorView owner;
  
  LiveCursorSectionAdapter(LiveCursorView owner) {
    this.owner = owner;
  }
  
  @Override
  public String getType() { return "LiveCursorView";}
}
