/*
 * A plain record pairing an int id with a target object.
 */
package listeners;

public final class ListenerEntry {
    public int id;
    public Object target;
}
