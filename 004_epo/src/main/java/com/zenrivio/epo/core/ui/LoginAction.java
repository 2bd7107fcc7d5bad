package com.zenrivio.epo.core.ui;

import com.zenrivio.epo.common.server.ServerNative;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Handle the special requirements of the action beans during a login.
 * 
 * <p>Specifically, the ActionBean interface methods are implemented
 * here and call the following generic methods:
 * <ul>
 *     <li>loginSuccessful( HttpServletRequest, HttpServletResponse )</li>
 *     <li>loginFailed( HttpServletRequest, HttpServletResponse)</li>
 *     <li>loginError( HttpServletRequest, String )</li>
 * </ul>
 * 
 * <p>Each implementation of this abstract class needs to implement
 * the above methods as mapped to the views they want to forward to.
 * 
 *
 * @see com.zenrivio.epo.core.ui.ActionBean
 */

public abstract class LoginAction extends ActionBeanBase
{
   // Name of the number of login attempts
   public static final String LOGIN_ATTEMPTS = "loginattempts";
   public static final String SSPI_CONTINUE = "sspiContinue";
   public static final String DISPLAY_ERROR_MESSAGE = "LoginActionDisplayErrorMsg";
   private static final String SSPI_TOKEN = "sspitoken";
   private static final String SSPI_STAGE = "sspistage";
   private static final String SSPI_COOKIE = "sspicookie";
   private static final String CONTENT_TYPE_APPLICATION_DATA = "application/octet-stream";
   
   private static final Logger m_log =
      Logger.getLogger( LoginAction.class );

   /**
    * Login attempts by client address, each with the time of the last one, so that a client
    * that drops its session cookie still counts them. They lapse when none came for as long as
    * a session lasts.
    */
   private static final Map m_loginAttempts = new HashMap();

   
   private String m_name=null;
   private String m_password=null;
   private String m_langId=null;
   private boolean m_passwordHashed = false;
   private String m_target = "";
   private boolean m_sspi = false;
   private String m_sspiToken = null;
   private long m_sspiStage = 0;
   
   
   /**
    * Handle login success action.
    * 
    * @param request servlet request object
    * @param response servlet response object
    * 
    * @return the location to forward the response
    * 
    * @throws Exception thrown to caller
    */
   public abstract String loginSuccessful( HttpServletRequest request,
                                           HttpServletResponse response )
                                          throws Exception;

   /**
    * Handle login failure action.  This is called after one failed 
    * login attempt.
    * 
    * @param request servlet request object
    * @param response servlet response object
    * 
    * @return the location to forward the response
    * 
    * @throws Exception thrown to caller
    */                                       
   public abstract String loginFailed( HttpServletRequest request,
                                       HttpServletResponse response )
                                      throws Exception;
   /**
    * Handle login error action.  This is called if a login validation throws
    * an exception or the login cannot be processed.
    * 
    * @param request servlet request object
    * @param message error message
    * 
    * @return the location to forward the response
    */
   public abstract String loginError( HttpServletRequest request,
                                      String message );
   
   
   /**
    * Initialize the login action bean.
    * 
    * @param request servlet request object
    */
   public void initBean( HttpServletRequest request )
   {
      m_name = request.getParameter( "name" );
      m_password = request.getParameter( "password" );
      m_langId = request.getParameter( "LanguageId" );
      String strHashed = request.getParameter( "hashed" );

      if (strHashed != null)
      {
          m_passwordHashed = new Boolean(strHashed);
      }
      else
      {
          m_passwordHashed = false;
      }

      String strTarget = request.getParameter( "target" );
      if ( strTarget != null )
      {
         m_target = strTarget;
      }
   
      String strSSPI = request.getParameter( "sspi" );
      if ( strSSPI != null )
      {
         m_sspi = new Boolean( strSSPI );
      }
      else
      {
         m_sspi = false;
      }
   }
   
   
   /**
    * Validate the request.
    * 
    * @param request servlet request object
    * 
    * @return null or a view to forward to if error exists
    * 
    * @throws Exception thrown to caller
    */
   public String validate( HttpServletRequest request ) throws Exception
   {
      if ( ( !this.m_sspi && ( ( this.m_password == null ) || ( m_name == null ) ) ) ||
         ( this.m_langId == null ) )
      {
         return loginError( request,
                            Resource.getString( "loginaction_unable_to_process" ) );
      }
      return null;
   }
   
   
   /**
    * Get a database connection.
    * 
    * @return database connection
    * 
    * @throws Exception thrown to caller
    */
   public Connection getDatabaseConnection() throws Exception
   {
      if( EpoCore.isInitialized() )
         return EpoCore.getEpoDb().getConnection();
      
      throw new Exception( Resource.getString( "loginaction_no_db" ) );
   }
   
   
   /**
    * Execute the login process.
    * 
    * @param request servlet request object
    * @param response servlet response object
    * 
    * @return the location to forward the response
    * 
    * @throws Exception thrown to caller
    */
   public String execute( HttpServletRequest request,
                          HttpServletResponse response )
                         throws Exception
   {
      Connection con=null;
      String rc=null;
      boolean success = false;

      // add this to the attempts of the client address
      Integer loginAttempts = null;
      String clientAddress = request.getRemoteAddr();
      int lapse = request.getSession().getMaxInactiveInterval();
      synchronized( m_loginAttempts )
      {
         Object[] attempts = (Object[])m_loginAttempts.get( clientAddress );
         if( attempts != null && ( lapse <= 0
             || System.currentTimeMillis() - ((Long)attempts[1]).longValue() < lapse * 1000L ) )
            loginAttempts = (Integer)attempts[0];
      }
      
      if( loginAttempts == null )
         loginAttempts = new Integer( 1 );
      else
         loginAttempts = new Integer( loginAttempts.intValue() + 1 );
      
      // allow login > 0 but <= 3
      m_log.debug( "Login attempts: " + loginAttempts );
      
      if( loginAttempts.intValue() > 3 )
      {
         String errMsg = 
            Resource.formatString( "loginaction_failed_too_many",
                                   new String[] { m_name, request.getRemoteAddr() } );
                                   
         m_log.error( errMsg );

         return loginError( request, errMsg );
      }
      
      HttpSession currentSession = request.getSession();
      String sessionId = currentSession.getId();
      
      // Always clear out the session first as this is coming from
      // a login... 
      Vector v = new Vector();
      Enumeration e = currentSession.getAttributeNames();
      while( e.hasMoreElements() )
      {
         v.add( e.nextElement() );
      }
      e = v.elements();
      while( e.hasMoreElements() )
      {
         String attrName = (String)e.nextElement();
         m_log.debug( "Removing attribute: " + attrName );
         
         currentSession.removeAttribute( attrName );
      }
      
      try
      {
         con = this.getDatabaseConnection();
         EpoUser user=null;
         
         if( !this.m_sspi )
         {
            m_log.debug( "Getting username " + m_name + " from the epo database." );
            user = EpoUser.getByName( con, m_name );
            
            m_log.debug( "Is password hashed: " + m_passwordHashed );
            if( this.m_passwordHashed == true )
            {
                m_password = m_password.replace(' ','+');
            }
            
         }
         boolean isAuthenticated = false;
         boolean sspiRetry = false;
         StringBuffer output = new StringBuffer();
         StringBuffer remoteUser = new StringBuffer();
         
         if ( this.m_sspi )
         {
            // Start/continue SSPI authentication
            m_log.debug( "start SSPI authentication" );

            m_sspiToken = request.getHeader( SSPI_TOKEN );            
            String sspiStage = request.getHeader( SSPI_STAGE );
  
            m_sspiStage = new Integer( sspiStage ).longValue();
            
            if ( m_sspiStage == 1 ) 
            {
               
               int rval = EpoUser.sspiValidate( m_sspiStage, sessionId, m_sspiToken, output, remoteUser );

               if ( rval == 0 )
               {
                  isAuthenticated = true;
               }
               else if ( rval == 2 )
               {
                  sspiRetry = true;
               }
            }
            else if ( m_sspiStage == 2 )
            {
               int rval = EpoUser.sspiValidate( m_sspiStage, sessionId, m_sspiToken, output, remoteUser );
               if ( rval == 0 )
               {
                  m_log.debug( "SSPI authentication successful, remote user: " + remoteUser );
                  user = EpoUser.getByName( con, remoteUser.toString() );
                  if ( user != null )
                  {
                     m_log.debug( "Found user " + remoteUser + " in epo database." );
                     isAuthenticated = true;
                     user.setIsSSPIUser(true);
                     m_name = remoteUser.toString();
                  }
                  else
                  {
                     // is user named same as service user
                     StringBuffer currentUser = new StringBuffer();
                     ServerNative.getCurrentUser( currentUser );

                     if ( currentUser.toString().equalsIgnoreCase( remoteUser.toString() ) )
                     {
                        m_log.debug( "User " + remoteUser + " matches service user " + currentUser );
                        isAuthenticated = true;

                        user = new EpoUser();
                        user.setIsSSPIUser(true);

                        m_name = remoteUser.toString();
                     }
                     else
                     {
                        // is user named same as DB user
                        String userDomain = EpoCore.getEpoDb().userDomain();
                        
                        String dbuser = userDomain + "\\" + EpoCore.getEpoDb().userName();
                        if ( !userDomain.equals("") && dbuser.equalsIgnoreCase( remoteUser.toString() ) )
                        {
                           m_log.debug( "User " + remoteUser + " matches service DB user " + dbuser );
                           isAuthenticated = true;

                           user = new EpoUser();
                           user.setIsSSPIUser(true);

                           m_name = remoteUser.toString();
                        }
                        else
                        {
                           m_log.debug( "User " + remoteUser + " not found in epo database." );
                        }
                     }
                  }
               }
               else
               { 
                  m_log.debug( "SSPI authentication failed." ); 
               }
            }
         }
         else  // password authentication
         {
            if ( user != null )
            {
               if ( user.getNTUser() )
               {       
                  // NT credentials
                  isAuthenticated = user.validateLogin( m_password );
               }
               else if ( this.m_passwordHashed == true )
               {
                  // Credentials hashed: validate by hash
                  isAuthenticated = user.validateLoginHashed( m_password );
               }
               else
               {
                  // Basic credentials: validate by clear text
                  isAuthenticated = user.validateLogin( m_password );
               }
            }
         }

         if( isAuthenticated && user != null )
         {
            UserUtil.saveEpoUser( user, request );
            m_log.debug( "User " + m_name + " logged in successful" );

            DatabaseUtil.close( con );
            con=null;

            m_user = user;
            rc = this.loginSuccessful( request, response );
            success = true;
            m_user = null;
         }
         else if ( sspiRetry )
         {
            // Special return code telling the caller that SSPI is continuing.
            // Set header to continue the challenge response; the attempt
            // is not counted.
            response.setHeader ( SSPI_TOKEN, output.toString() );
            rc = SSPI_CONTINUE;
            loginAttempts = new Integer( loginAttempts.intValue() - 1 );
         }
         else if( m_log.isDebugEnabled() )
         {
            if( user == null )
               m_log.debug( "Failed to find the ePO user in the database." );
            else            
               m_log.debug( "Password validation failed for user: " + m_name );
            
            UserUtil.clearEpoUser( request );
            rc = this.loginFailed( request, response );
         }
         else
         {
            UserUtil.clearEpoUser( request );
            rc = this.loginFailed( request, response );
         }
      }
      catch( Exception ex )
      {
         m_log.error( "Login failed.", ex );
         rc = this.loginError( request, ex.getMessage() );
      }
      finally
      {
         if( con != null )
            DatabaseUtil.close( con );

      }

      synchronized( m_loginAttempts )
      {
         if ( !success )
            m_loginAttempts.put( clientAddress,
                                 new Object[] { loginAttempts, new Long( System.currentTimeMillis() ) } );
         else
            m_loginAttempts.remove( clientAddress );
      }
      
      return rc;
   }
   

   //----------------- Getters and setter methods -----------------//
   
   /**
    * @return String
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * @return String
    */
   public String getPassword()
   {
      return m_password;
   }

   /**
    * @param name
    */
   public void setName(String name)
   {
      m_name = name;
   }

   /**
    * @param password
    */
   public void setPassword(String password)
   {
      m_password = password;
   }


   /**
    * @param langId
    */
   public void setLanguageId(String langId)
   {
      m_langId = langId;
   }

   /**
    * @return String
    */
   public String getLanguageId()
   {
      return m_langId;
   }


    /**
    * @return boolean
    */
   public boolean getHashed()
   {
      return m_passwordHashed;
   }

   /**
    * @param passwordHashed
    */
   public void setHashed(boolean passwordHashed)
   {
      m_passwordHashed = passwordHashed;
   }
   
   /**
    * @return String
    */
   public String getTarget()
   {
      return m_target;
   }
   
   /**
    * @param target The target string
    */
   public void setTarget(String target)
   {
      m_target = target;
   }   

}
