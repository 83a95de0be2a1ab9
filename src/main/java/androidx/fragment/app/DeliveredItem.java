package androidx.fragment.app;

// An item that DispatchTask kind 4 hands to a ClientWrapper's queue.
public final class DeliveredItem {
}
