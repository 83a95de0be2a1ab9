package bus;

// An event that DispatchTask kind 6 takes from a ClientWrapper's queue and posts.
public final class QueuedTask {
}
