/*
 * Panel variant whose send gate requires both a ready chat service and an existing collection,
 * using services of the enclosing composite.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.ai.AiHelperState;

class ValidatingQueryInputPanel extends QueryInputPanel {

    final AiHelpComposite outer;

    ValidatingQueryInputPanel(
            AiHelpComposite outer,
            Composite parent,
            Runnable onSend,
            Runnable onTextCommit,
            Runnable onPromptLink) {
        super(parent, onSend, onTextCommit, onPromptLink);
        this.outer = outer;
    }

    @Override
    public boolean isReadyToSend() {
        final boolean isOpenAiReady = this.outer.chatService.isReady();
        this.outer.collectionPanel.refresh();
        final boolean hasCollection = AiHelperState.hasCollection();
        return isOpenAiReady && hasCollection;
    }
}
