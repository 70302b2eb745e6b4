/*
 * Status message holding text, level, priority, a sticky flag and its creation time in
 * milliseconds. isDuplicateOf uses the sticky flag and the creation time to spot repeated
 * messages.
 */
package app.utils.gui;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class TimedMessage {
    public String text;
    public int level;
    public int priority;
    private long timestamp;
    private boolean sticky;
    final TextEditHelper owner;

    public TimedMessage(TextEditHelper owner, String msg, int level, boolean sticky, int priority) {
        this.owner = owner;
        this.timestamp = new Date().getTime();
        this.text = msg;
        this.level = level;
        this.sticky = sticky;
        this.priority = priority;
    }

    /**
     * Only a sticky receiver can match, and the other message's text and sticky flag are not
     * compared. Example: messages created 400 ms apart count as duplicates, and messages 1000 ms
     * apart do not.
     */
    public boolean isDuplicateOf(TimedMessage other) {
        if (!this.sticky) {
            return false;
        }

        if (Math.abs(this.timestamp - other.timestamp) < TimeUnit.SECONDS.toMillis(1)) {
            return true;
        }
        
        return false;
    }
}
