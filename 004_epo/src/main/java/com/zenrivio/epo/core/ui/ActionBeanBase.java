/*
 * Base for action beans that carries the request's language id and EpoUser between initBean and
 * the later validate and execute calls. initBean fetches the user for the request, takes that
 * user's language when one is found, and then passes the request and this bean to
 * BeanUtil.initBean; subclasses still supply validate and execute.
 */
package com.zenrivio.epo.core.ui;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.BeanUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Base action bean class.
 *
 * @see com.zenrivio.epo.core.ui.ActionBean
 */

public abstract class ActionBeanBase implements ActionBean
{
   private static final Logger m_log =
      Logger.getLogger( ActionBeanBase.class );

   /**
    * Language id read by getLanguageId; set either by setLanguageId or from the user in initBean,
    * and left unchanged when no user is found for the request.
    */
   protected String m_lang=null;
   protected EpoUser m_user=null;
   
   /**
    * Set the language id for the current request.
    *
    * @param languageId language id string to be used
    */
   public void setLanguageId( String languageId ) 
   { 
      m_lang = languageId;
   }


   /**
    * Get the language id for the current request.
    *
    * @return language id string for current request.
    */
   public String getLanguageId() { return m_lang; }

   
   /**
    * Set the EpoUser object.
    * 
    * @param user EpoUser object
    * 
    * @see com.zenrivio.epo.core.db.EpoUser
    */
   public void setEpoUser(EpoUser user)
   {
      m_user = user;
   }


   /**
    * Get the EpoUser object.
    * 
    * @return EpoUser object
    * 
    * @see com.zenrivio.epo.core.db.EpoUser
    */   
   public EpoUser getEpoUser()
   {
      return m_user;
   }

   
   /**
    * Initialize bean support for implementation of
    * generic ActionBean processing.
    * 
    * @param request servlet request object
    * 
    * @throws Exception thrown if there are any bean initialization problems
    * 
    * @see com.zenrivio.epo.core.util.BeanUtil
    * @see com.zenrivio.epo.core.ui.ActionBean
    */
   public void initBean( HttpServletRequest request ) throws Exception
   {
      // Replaces any user given earlier through setEpoUser, possibly with null.
      m_user = UserUtil.getEpoUser( request );
      
      // get user's preferred language or use previous language
      if( m_user != null )
         m_lang = m_user.getLanguageId();

      // BeanUtil runs after the user and language are assigned, so both fields already hold their
      // request values when it works on this bean.
      BeanUtil.initBean( request, this );       
   }

}
