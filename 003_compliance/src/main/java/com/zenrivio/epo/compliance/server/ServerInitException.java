package com.zenrivio.epo.compliance.server;

/** An exception due to some problem in starting the compliance server. */
public class ServerInitException extends Exception {
  /**
   * Thrown while starting the server, for example when the properties file cannot be loaded.
   */
  public ServerInitException(String msg) {
    super(msg);
  }

  public ServerInitException(String msg, Throwable err) {
    super(msg, err);
  }

  public ServerInitException(Throwable err) {
    super(err);
  }
}
