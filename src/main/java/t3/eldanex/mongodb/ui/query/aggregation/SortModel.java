package t3.eldanex.mongodb.ui.query.aggregation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of a sort, in their order.
 */
public class SortModel {

  private final List<SortField> entries = new ArrayList<>();

  public void add(SortField entry) {
    entries.add(entry);
  }

  public void insert(int index, SortField entry) {
    entries.add(index, entry);
  }

  public void remove(SortField entry) {
    entries.remove(entry);
  }

  public List<SortField> getEntries() {
    return entries;
  }

  public void clearEntries() {
    entries.clear();
  }

  /** True when at least one field is part of the sort. */
  public boolean isAnyEnabled() {
    return entries.stream().anyMatch(SortField::isActive);
  }

  /** True when every field (of none, too) is part of the sort. */
  public boolean isAllEnabled() {
    return entries.stream().allMatch(SortField::isActive);
  }

  /** The model as a map of plain values, to save it ("entries": the fields in order). */
  public Map toMap() {
    List<Map<String, Object>> list = new ArrayList<>();
    for (SortField entry : entries) {
      list.add(entry.toMap());
    }
    Map<String, Object> map = new HashMap<>();
    map.put("entries", list);
    return map;
  }

  public static SortModel fromMap(Map map) {
    SortModel model = new SortModel();
    List list = (List) map.get("entries");
    if (list != null) {
      for (Object entry : list) {
        model.add(SortField.fromMap((Map) entry));
      }
    }
    return model;
  }
}
