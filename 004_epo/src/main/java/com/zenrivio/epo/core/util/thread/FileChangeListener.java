package com.zenrivio.epo.core.util.thread;

/**
 * A file change listener.
 *
 */
public interface FileChangeListener {
  /**
   * Called when a file changes (when its modification time changes). See FileBiff class for
   * usage.
   * 
   * @param absolutePath
   * @see FileBiff
   */
  public void onFileChanged(String absolutePath);
}
