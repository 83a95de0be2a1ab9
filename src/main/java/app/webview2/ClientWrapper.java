/*
 * Holds lists of listeners keyed by name, a QueuedTask queue and a fixed capacity. deliver appends
 * to whatever list it is given. next removes and returns the queue's head, or null when the queue
 * is empty.
 */
package app.webview2;

import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.DeliveredItem;
import bus.QueuedTask;

// Queues that DispatchTask kinds 4 and 6 read.
public final class ClientWrapper {
    public final HashMap<String, LinkedList> listenersByKey = new HashMap<>();
    public final LinkedList<QueuedTask> queue = new LinkedList<>();
    public final int capacity;

    public ClientWrapper(int capacity) {
        this.capacity = capacity;
    }

    public static void deliver(LinkedList queue, DeliveredItem item) {
        queue.add(item);
    }

    public QueuedTask next() {
        return queue.poll();
    }
}
