package t3.utils.gui.dialogs2;

public class BaseWizard {
}
