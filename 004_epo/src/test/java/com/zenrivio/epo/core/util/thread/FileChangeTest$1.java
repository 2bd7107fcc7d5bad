package com.zenrivio.epo.core.util.thread;

class FileChangeTest$1 implements FileChangeListener {
  private final boolean[] receivedFileChange;
  private final Thread cur;
  private final FileChangeTest outer;
  
  FileChangeTest$1(FileChangeTest test, boolean[] receivedFileChange, Thread cur) {
    this.outer=test;
    this.receivedFileChange=receivedFileChange;
    this.cur=cur;
  }
  
  public void onFileChanged(String absolutePath) {
    // Records the change and interrupts the waiting thread so its sleep ends early.
    receivedFileChange[0] = true;
    cur.interrupt();
  }
}
