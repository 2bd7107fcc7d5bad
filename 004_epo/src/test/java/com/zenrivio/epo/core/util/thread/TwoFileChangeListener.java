/*
 * Test listener that sets slot 0 or 1 of a shared flag array depending on which of two file names
 * the changed path contains, then interrupts the given thread.
 */
package com.zenrivio.epo.core.util.thread;

class TwoFileChangeListener implements FileChangeListener {
  private final boolean[] receivedFileChange;
  private final Thread cur;
  
  TwoFileChangeListener(boolean[] receivedFileChange, Thread cur) {
    this.receivedFileChange=receivedFileChange;
    this.cur=cur;
  }
  
  public void onFileChanged(String absolutePath) {
    if (absolutePath.indexOf("fileChangeTest.txt") != -1) {
      receivedFileChange[0] = true;
    } else if (absolutePath.indexOf("fileChangeTest2.txt") != -1) {
      receivedFileChange[1] = true;
    }
    cur.interrupt();
  }
}
