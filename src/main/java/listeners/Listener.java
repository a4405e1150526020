package listeners;

/**
 * Listener type kept by vjbpnrd.WeakListenerHolder.
 */
public interface Listener {
}
