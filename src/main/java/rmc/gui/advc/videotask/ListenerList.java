/*
 * Keeps event listeners in a set guarded by synchronized methods; callers iterate a cloned
 * snapshot, so later adds or removes leave an iteration undisturbed.
 */
package rmc.gui.advc.videotask;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Models a list of listeners in a thread safe manner.
 */
class ListenerList {
   /**
    * A set, so adding the same listener twice keeps one entry.
    */
   private HashSet m_listeners;

   public ListenerList() {
      m_listeners = new HashSet();
   }

   public synchronized void add(EventListener listener) {
      m_listeners.add(listener);
   }

   public synchronized void remove(EventListener listener) {
      m_listeners.remove(listener);
   }

   public synchronized void removeAll() {
      m_listeners.clear();
   }

   public synchronized Iterator snapshot() {
      return ((Set)m_listeners.clone()).iterator();
   }

   public int size() { return m_listeners.size(); }
}
