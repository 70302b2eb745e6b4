package app.diff.view;

import java.util.function.Consumer;

import app.utils.document.DocNode;

/**
 * Hands the field selected in the left tree to the view's selection callback; the left tree
 * becomes the view's primary one.
 */
class LeftTreeConsumerHandler implements Consumer<DocNode> {
    final CompareView view;
    final Consumer callback;

    LeftTreeConsumerHandler(CompareView view, Consumer callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void accept(DocNode node) {
        view.primaryView = view.leftView;
        callback.accept(node);
    }
}
