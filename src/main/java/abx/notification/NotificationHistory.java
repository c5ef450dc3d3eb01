package abx.notification;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the ids of the remote pushes already shown, so that a repeated one can be dropped.
 */
public class NotificationHistory {

    /**
     * The holder class builds the single instance on the first getInstance call; class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final NotificationHistory instance = new NotificationHistory();
    }

    public static NotificationHistory getInstance() {
        return NotificationHistory.InstanceHolder.instance;
    }

    private final Set<Integer> shownIds = new HashSet<>();

    private NotificationHistory() {}

    /**
     * False the first time an id is seen, which is then remembered; true afterwards.
     */
    public synchronized boolean isDuplicatedNotification(int notificationId) {
        // Set.add returns false for an id already present. Ids are never removed.
        return !shownIds.add(notificationId);
    }
}
