/*
 * Holds the one listener that a tooltip's dismissal is reported to.
 */
package tooltip;

public final class TooltipState {
    public TooltipListener listener;
}
