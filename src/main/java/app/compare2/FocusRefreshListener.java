/*
 * Focus listener that calls the owning presenter's updateState whenever the watched control gains
 * focus; losing focus does nothing.
 */
package app.compare2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

// Слушатель для обновления данных при получении фокуса
class FocusRefreshListener extends FocusAdapter {

    final ComparePresenter owner;

    FocusRefreshListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.updateState();
    }
}
