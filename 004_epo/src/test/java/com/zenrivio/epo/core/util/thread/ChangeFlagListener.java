/*
 * Test listener that records any file change in slot 0 of a shared flag array and interrupts the
 * given thread to wake it.
 */
package com.zenrivio.epo.core.util.thread;

class ChangeFlagListener implements FileChangeListener {
  private final boolean[] receivedFileChange;
  private final Thread cur;
  
  ChangeFlagListener(boolean[] receivedFileChange, Thread cur) {
    this.receivedFileChange=receivedFileChange;
    this.cur=cur;
  }
  
  public void onFileChanged(String absolutePath) {
    receivedFileChange[0] = true;
    cur.interrupt();
  }
}
