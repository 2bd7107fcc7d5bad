package com.zenrivio.epo.core.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generic internal interface for the operations an action
 * bean must provide.
 */

public interface ActionBean
{
   /**
    * Set the language id for the current request.
    *
    * @param languageId language id string to be used
    */
   public void setLanguageId( String languageId );

   /**
    * Get the language id for the current request.
    *
    * @return language id string for current request.
    */
   public String getLanguageId();


   /**
    * Initialize the bean with the request data.
    *
    * @param request servlet request object
    *
    * @throws Exception thrown on initialization error
    */
   public void initBean( HttpServletRequest request ) throws Exception;

   /**
    * Validate request. If this function returns null,
    * then validation succeeded and execute() is called.
    * If this function returns a non-null string, then
    * validation failed and that return string represents the 
    * location to forward the request to.
    *
    * @param request servlet request object
    *
    * @return null if validation succeeded, else the return string
    *             represents the location to forward the request to
    *
    * @throws Exception thrown on validation error
    */
   public String validate( HttpServletRequest request ) throws Exception;

   /**
    * Execute the request. This function is called only if
    * validate() function returns null.
    *
    * @param request servlet request object
    * @param response servlet response object
    *
    * @return the location to forward the response
    *
    * @throws Exception thrown on execution error
    */
   public String execute( HttpServletRequest request,
                          HttpServletResponse response )
                         throws Exception;
}
