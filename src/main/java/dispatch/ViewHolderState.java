package dispatch;

import tooltip.TooltipState;

// State that DispatchTask kind 0 reads and updates.
public final class ViewHolderState {
    public TooltipState tooltip;
    public Object anchorView;
    public ViewTaskState state;
    public Object pending;
}
