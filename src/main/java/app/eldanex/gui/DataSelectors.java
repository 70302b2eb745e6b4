package app.eldanex.gui;

public class DataSelectors {
}
