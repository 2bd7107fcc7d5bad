/*
 * Checked exception that NotificationTargetFactory throws when a type has no registered class or a
 * target cannot be created; each constructor passes its message and cause straight to Exception.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget;

public class NotificationTargetFactoryException extends Exception {

  public NotificationTargetFactoryException(){
    super();
  }
  
  public NotificationTargetFactoryException(String message){
    super(message);
  }
  
  public NotificationTargetFactoryException(String message, Throwable cause){
    super(message, cause);
  }
  
  public NotificationTargetFactoryException(Throwable cause){
    super(cause);
  }
}
