/*
 * Holds a Throwable for a UI page and renders its stack trace as text with HTML line breaks. The
 * no-argument and message constructors create a new Exception so there is a trace to print; the
 * Throwable constructor and setError store exactly what they are given.
 */
package com.zenrivio.epo.core.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Error bean used to convey error descriptions to UI pages.
 */

public class ErrorMsgBean
{
   private Throwable m_error;

   /**
    * Constructor.
    * Instantiates an Exception with no associated message or cause.
    */
   public ErrorMsgBean()
   {
      m_error = new Exception();
   }
   
   /**
    * Constructor.
    *
    * @param e exception object
    */
   public ErrorMsgBean(Throwable e)
   {
      m_error = e;
   }
   
   /**
    * Constructor.
    * Instantiates an Exception with the specified message.
    *
    * @param message error message
    */
   public ErrorMsgBean(String message)
   {
      m_error = new Exception(message);
   }
   
   /**
    * Set the exception.
    *
    * @param e exception object
    */
   public void setError( Throwable e ) { m_error = e; }


   /**
    * Get the exception.
    *
    * @return exception object
    */
   public Throwable getError() { return m_error; }
   
   
   /**
    * Get the stack trace in HTML format.
    *
    * @return stack trace with HTML line breaks
    */
   public String getStackTrace()
   {
      // The trace is captured into memory first so it can be split into lines afterwards.
      StringWriter sw = new StringWriter();
      m_error.printStackTrace( new PrintWriter( sw ) );

      StringBuffer msg = new StringBuffer();

      // add line breaks in our HTML output
      BufferedReader reader =
         new BufferedReader( new StringReader( sw.getBuffer().toString() ) );

      String s;
      try
      {
         // Each line gets a "<br>" and a newline, so a two-line trace "java.lang.Exception: x"
         // plus "\tat A.b(A.java:1)" becomes "java.lang.Exception: x<br>\n\tat
         // A.b(A.java:1)<br>\n".
         while( (s = reader.readLine() ) != null )
         {
            msg.append( s ).append( "<br>" ).append( "\n" );
         }
      }
      catch( IOException e )
      {
         // if exception, append entire buffer
         msg.append( sw.getBuffer() );
      }

      return msg.toString();
   }
}
