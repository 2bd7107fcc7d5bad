package com.zenrivio.epo.utility;

/**
 * Thrown when send() finds the client not configured or the server gives an unexpected reply code.
 * Its message also goes into the failure progress report.
 */
public class MailClientException extends Exception {

  public MailClientException() {
  }

  /*
   * Constructs and initializes a new MailClientException with the specified detail
   * message.
   */
  public MailClientException(String msg) {
    super(msg);
  }

  /*
   * Constructs and initializes a new MailClientException with the specified detail
   * message and cause.
   */
  public MailClientException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /*
   * Constructs and initializes a new MailClientException with the specified cause.
   */

  public MailClientException(Throwable cause) {
    super(cause);
  }
}
