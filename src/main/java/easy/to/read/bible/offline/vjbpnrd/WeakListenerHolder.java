/*
 * Enum singleton whose setListener wraps the listener in a local WeakReference and keeps nothing
 * after it returns.
 */
package easy.to.read.bible.offline.vjbpnrd;

import java.lang.ref.WeakReference;

import listeners.Listener;

public enum WeakListenerHolder {

    INSTANCE;

    public void setListener(Listener listener) {
        WeakReference<Listener> listenerWeakReference = new WeakReference<>(listener);
    }

}
