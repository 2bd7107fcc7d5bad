/*
 * Checked exception signalling a bad request parameter, with constructors that mirror Exception
 * plus one that builds a localized message from a resource template. That constructor passes the
 * parameter name and the value's text to Resource.formatString under the
 * "invalidparameterexception_template_info" key in the requested language; the other constructors
 * only forward their arguments to Exception.
 */
package com.zenrivio.epo.core.ui;

import com.zenrivio.epo.core.util.resource.Resource;

/**
 * 
 * Indicates that a parameter is invalid. 
 *
 * @see java.lang.Exception
 */
public class InvalidParameterException extends Exception
{

   /**
    * Constructor.
    * Constructs an InvalidParameterException with no detail message. 
    *
    * @see java.lang.Exception
    */
   public InvalidParameterException()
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
   public InvalidParameterException(String s)
   {
      super(s);
   }
   
   /**
    * Constructor.
    *
    * <p>Constructs an InvalidParameterException with a templated detail message. 
    * @param parameterName the name of the invalid parameter.
    * @param parameterValue the invalid parameter value.
    * @param languageId language id of the detail message.
    */
   public InvalidParameterException(String parameterName, Object parameterValue, String languageId)
   {
      // String.valueOf turns a null value into the text "null", so the template always receives
      // two string arguments.
      super((Resource.formatString("invalidparameterexception_template_info", new Object[] {parameterName, String.valueOf(parameterValue)}, languageId)));
   }   

   /**
    * Constructor.
    *
    * <p>Constructs an InvalidParameterException with a detail message and a cause.
    * 
    * @param message the detail message.
    * 
    * @param cause the cause of the exception.
    * 
    * @see java.lang.Throwable
    */
   public InvalidParameterException(String message, Throwable cause)
   {
       super(message, cause);
   }
   
   /**
    * Constructor 
    * <p>Constructs an InvalidParameterException with a cause.
    *
    * @param cause The cause of the exception.
    * 
    * @see java.lang.Throwable
    */
   public InvalidParameterException(Throwable cause)
   {
       super(cause);
   }
   
}
