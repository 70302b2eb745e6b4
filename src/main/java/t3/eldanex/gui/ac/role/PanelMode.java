package t3.eldanex.gui.ac.role;

// Enumerate discrete screen modes...
public enum PanelMode {ADD_NEW_2_6, EDIT_2_6, VIEW_2_6};
