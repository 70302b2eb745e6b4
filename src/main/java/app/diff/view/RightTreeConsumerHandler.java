package app.diff.view;

import java.util.function.Consumer;

import app.utils.document.DocNode;

/**
 * Hands the field selected in the right tree to the view's selection callback; the right tree
 * becomes the view's primary one.
 */
class RightTreeConsumerHandler implements Consumer<DocNode> {
    final CompareView view;
    final Consumer callback;

    RightTreeConsumerHandler(CompareView view, Consumer callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void accept(DocNode node) {
        view.primaryView = view.rightView;
        callback.accept(node);
    }
}
