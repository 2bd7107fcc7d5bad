/*
 * Checked exception for a required parameter that is absent; its four constructors forward
 * unchanged to the matching Exception constructors, so message and cause behave exactly as in
 * Exception.
 */
package com.zenrivio.epo.core.ui;

/**
 * Exception to be thrown when a parameter is missing.  
 * This is a checked exception. 
 *
 * @see java.lang.Exception
 */
public class MissingParameterException extends Exception 
{
   /**
    * Constructor.
    * Constructs an MissingParameterException with no detail message. 
    *
    * @see java.lang.Exception
    */
   public MissingParameterException() 
   {
      super();
   }

   /**
    * Constructor.
    *
    * @param s a detail message.
    *
    * @see java.lang.Exception
    */
   public MissingParameterException(String s) 
   {
      super(s);
   }

   /**
    * 
    * Constructor 
    * <p>Constructs an MissingParameterException with a detail message and a cause.
    *
    * @param message The detail message.
    * @param cause The cause of the exception.
    * 
    * @see java.lang.Throwable
    */
   public MissingParameterException(String message, Throwable cause) 
   {
      // Passing both keeps the given text as the message, unlike the cause-only form, whose
      // message is taken from the cause's toString.
      super(message, cause);
   }

   /**
    * Constructor 
    * <p>Constructs an MissingParameterException with a cause.
    *
    * @param cause The cause of the exception.
    * 
    * @see java.lang.Throwable
    */
   public MissingParameterException(Throwable cause) 
   {
      super(cause);
   }

}
