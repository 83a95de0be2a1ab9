package listeners;

import java.util.HashMap;

// DispatchTask kind 5 removes an entry from its owner and from this registry.
public final class ListenerRegistry {
    public ListenerEntry owner;
    public final HashMap<Integer, ListenerEntry> entries = new HashMap<>();
}
