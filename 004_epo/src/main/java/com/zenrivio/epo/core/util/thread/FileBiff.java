package com.zenrivio.epo.core.util.thread;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A file polling thread that checks file modification times.
 *
 */
public class FileBiff extends Thread {
  private static final long DEFAULT_DELAY = 5000L;
  private long m_delay = DEFAULT_DELAY;

  /**
   * Ordered by next check time. Every access synchronizes on this set, which is also the monitor
   * the polling thread waits on while it is empty.
   */
  private TreeSet m_watchers = new TreeSet();
  private boolean m_continue = true;
  private boolean m_isRunning = false;
  private FileWatcher m_inFlight; // taken out of m_watchers by the polling thread

  private class FileWatcher implements Comparable {
    private long m_nextTimeToCheck;
    private long m_delay; // the check interval
    private long m_lastModifiedTime;
    private File m_file;
    FileChangeListener m_listener;
    volatile boolean m_removed;

    public FileWatcher(File file, FileChangeListener l, long delay) {
      m_listener = l;
      m_file = file;
      m_delay = delay;
      // The first check comes one full delay after registration. For example, with a delay of 5000
      // registered at t=1000, the first check is at 6000.
      m_nextTimeToCheck = System.currentTimeMillis() + delay;
      // The baseline is taken here, so only changes after registration are reported.
      m_lastModifiedTime = m_file.lastModified();
    }

    /**
     * Returns the next time that this watcher should check for changes.
     * Takes the form of the output of currentTimeMillis().
     */
    public long getNextCheckTime() {
      return m_nextTimeToCheck;
    }

    public FileChangeListener getFileChangeListener() {
      return m_listener;
    }

    public String getAbsolutePath() {
      return m_file.getAbsolutePath();
    }

    /**
     * Returns true if the file changed since the last modified time. False otherwise.
     */
    public boolean isModified() {
      boolean changed = false;
      long newLastModifiedTime = m_file.lastModified();
      // Any difference counts, including the time going backwards. A deleted file reports 0 from
      // lastModified, so deletion is reported as a change.
      if (m_lastModifiedTime != newLastModifiedTime) {
        m_lastModifiedTime = newLastModifiedTime;
        changed = true;
      }
      return changed;
    }

    public void doCheck() {
      // The next check is scheduled from the previous scheduled time, not from now, so a late
      // check does not shift the schedule.
      if (isModified()) {
        m_listener.onFileChanged(m_file.getAbsolutePath());
      }
      // advance the next time to check by the delay
      m_nextTimeToCheck += m_delay;
    }

    /**
     * This ensures that we will get elements out of the tree set by sorted order of m_nextTimeToCheck.
     * Watchers due at the same time are told apart, so that the set keeps each of them.
     */
    public int compareTo(Object o) {
      int byTime = Long.compare(m_nextTimeToCheck, ((FileWatcher) o).m_nextTimeToCheck);
      return (byTime != 0) ? byTime : Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
    }
  }

  public FileBiff(long delay) {
    m_delay = delay;
    start();
  }

  public FileBiff() {
    start();
  }

  /**
   * A second call is ignored instead of letting Thread.start throw.
   */
  public void start() {
    // don't call start more than once
    if (!m_isRunning) {
      super.start();
      m_isRunning = true;
    }
  }

  public void shutdown() {
    m_continue = false;
    // The interrupt wakes the thread from sleep or wait so it sees m_continue is false.
    this.interrupt();
  }

  public void addChangeListener(String fileName, FileChangeListener l) throws FileNotFoundException {
    setupFileWatcher(fileName, m_delay, l);
  }

  public void addChangeListener(String fileName, long delay, FileChangeListener l) throws FileNotFoundException {
    setupFileWatcher(fileName, delay, l);
  }

  public void removeChangeListener(String fileName, FileChangeListener l) {
    // need to iterate thru watchers
    synchronized (m_watchers) {
      Iterator it = m_watchers.iterator();
      while (it.hasNext()) {
        FileWatcher fw = (FileWatcher) it.next();
        // The listener must be the same object, but the name only has to be a substring of the
        // path. Every matching watcher for that listener is removed.
        if (l == fw.getFileChangeListener() && fw.getAbsolutePath().indexOf(fileName) != -1) {
          it.remove();
        }
      }
      if (m_inFlight != null && l == m_inFlight.getFileChangeListener()
          && m_inFlight.getAbsolutePath().indexOf(fileName) != -1) {
        m_inFlight.m_removed = true;
      }
    }
  }

  /**
   * Clears all change listeners.
   */
  public void clearAllChangeListeners() {
    synchronized (m_watchers) {
      m_watchers.clear();
      if (m_inFlight != null) {
        m_inFlight.m_removed = true;
      }
    }
  }

  private void setupFileWatcher(String fileName, long delay, FileChangeListener l) throws FileNotFoundException {
    File f = new File(fileName);
    if (!f.exists()) {
      throw new FileNotFoundException(fileName);
    }
    FileWatcher fw = new FileWatcher(f, l, delay);
    addFileWatcher(fw);
    synchronized (m_watchers) {
      // Wakes the polling thread if it is waiting on an empty set.
      m_watchers.notify();
    }
  }

  private void checkWatchersSize() {
    synchronized (m_watchers) {
      // if there are no watchers, wait on the tree until somebody is added
      while (m_watchers.size() == 0 && m_continue) {
        try {
          m_watchers.wait();
        } catch (InterruptedException iex) {
        }
      }
    }
  }

  private FileWatcher getNext() {
    FileWatcher fw = null;
    synchronized (m_watchers) {
      if (m_watchers.size() > 0) {
        // The watcher is taken out while its check time changes and is re-added afterwards. This
        // keeps the set's order valid.
        fw = (FileWatcher) m_watchers.first();
        m_watchers.remove(fw);
        m_inFlight = fw;
      }
    }
    return fw;
  }

  private void addFileWatcher(FileWatcher fw) {
    synchronized (m_watchers) {
      m_watchers.add(fw);
    }
  }

  public void run() {
    while (m_continue) {
      checkWatchersSize();
      FileWatcher fw = null;
      while ((fw = getNext()) != null) {
        try {
          // A watcher added during this sleep with an earlier check time still waits for the sleep
          // to end, because notify does not interrupt sleep.
          long sleepFor = fw.getNextCheckTime() - System.currentTimeMillis();
          if (sleepFor > 0) {
            sleep(sleepFor);
          }
        } catch (InterruptedException iex) {
        }
        // After shutdown the watcher just taken is dropped rather than checked.
        if (m_continue && !fw.m_removed) {
          fw.doCheck();
          // the fw will have been pulled out of the tree list, but we need to add it back
          synchronized (m_watchers) {
            if (!fw.m_removed) {
              addFileWatcher(fw);
            }
          }
        }
      }
    }

    synchronized (m_watchers) {
      m_watchers.clear();
    }

    // notify anyone waiting on us
    synchronized (this) {
      // Wakes any thread waiting on this FileBiff object.
      this.notify();
    }
    m_isRunning = false;
  }
}
