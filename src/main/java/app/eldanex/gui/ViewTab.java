package app.eldanex.gui;

public class ViewTab {
}
