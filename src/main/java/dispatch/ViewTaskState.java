package dispatch;

// A view task that DispatchTask kind 0 starts unless it has completed.
public final class ViewTaskState {
    public Object pendingTask;
    public boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    public void start(int x, int y, boolean animate, boolean force) {
        completed = true;
    }
}
