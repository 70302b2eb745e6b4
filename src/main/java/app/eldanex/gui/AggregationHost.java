package app.eldanex.gui;

public class AggregationHost {
}
