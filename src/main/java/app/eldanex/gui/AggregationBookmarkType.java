package app.eldanex.gui;

public class AggregationBookmarkType {
}
