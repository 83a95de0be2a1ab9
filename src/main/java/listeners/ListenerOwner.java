/*
 * Keeps an ordered list of entries; remove drops the first one equal to the given entry.
 */
package listeners;

import java.util.ArrayList;
import java.util.List;

public final class ListenerOwner {
    public final List<ListenerEntry> listeners = new ArrayList<>();

    public void remove(ListenerEntry entry) {
        listeners.remove(entry);
    }
}
