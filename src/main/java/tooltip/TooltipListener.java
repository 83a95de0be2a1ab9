/*
 * A callback told when a tooltip is dismissed, receiving that tooltip.
 */
package tooltip;

public interface TooltipListener {
    void onDismiss(TooltipState tooltip);
}
