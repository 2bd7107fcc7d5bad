package com.zenrivio.epo.notifications.ruleEngine.rules.actions;

import com.zenrivio.epo.common.action.ActionStatusListener;
import com.zenrivio.epo.common.action.eta.Runner;
import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
  * ExtToolAction runs a command-line executable on behalf of a
  * notification.
  */

public class ExtToolAction 
    extends NotificationTargetBase 
    implements ActionStatusListener 
{
    private static final Logger m_log = Logger.getLogger(ExtToolAction.class);
    
    private Tool m_tool = null;    
    
    /**
      * Tool timeout.
      */
    
    private static int m_ttl;
    public static void setTTL( int ttl ) { m_ttl = ttl; }
    public static int getTTL() { return m_ttl; }
    
    /**
      * The types and settings tags definitions follow.
      */
    
    public static final String TYPE = "exttool";
    
    public static final String TOOL_TAG = "toolSel";
    public static final String TTL_TAG = "toolTTL";
    public static final String LANG_TAG = "VariableLanguage";
    
    public static final String[] SETTING_NAMES = new String[] 
        { TOOL_TAG
        , TTL_TAG
        };

    public ExtToolAction()
    {
        super( TYPE );
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    @Override
    public int getNumSettings()
    {
        return SETTING_NAMES.length;
    }

    @Override
    public String[] getSettingNames()
    { 
        return SETTING_NAMES; 
    }

    @Override
    public String getSettingName(int index)
    {
        return SETTING_NAMES[index];
    }
    
    @Override
    public void validate()
    {
        m_validateError = null;

        if ( getToolSel() == null )
        {
            m_validateError = "exttoolaction_missing_tool";
        }
    }

/** Set calculated properties
	* update the tool object of the current action
	* @param con is the connection to use
	*/
  public void calculateProperties( Connection con )
  throws SQLException
  {
      m_tool = Tool.getByID( con, Integer.parseInt(getToolSel()) );
  }

    /**
      * The following two variables are set as callback data
      * after invoke has finished a command-line executable.
      * They conatin the results of action.
      */

    private int m_finalStatus = -1;
    private String m_output = "";

    /**
      * setResults is called from the Runner class
      * when the request being run has ended.
      * We only care about the status and the output.
      */
    
    @Override
    public void setResults( int finalStatus
                          , String output
                          , String errOutput
                          , DatabaseObject dbo
                          )
    {
        m_finalStatus = finalStatus;
        m_output = output;
        NotificationLog log = (NotificationLog)dbo;
        if ( log.getId() != -1 )
        {
            updateStatus( log, finalStatus, new StringBuffer(output) );
        }
    }

	/** invokes a tool
	* the command string is added to the notification log
	* @param mai is the MesageAdaptorInterface
	* @param context is the hashtable for alert event
	* @param optionalLog receives the command string and the status updates
	* @param message is not used
	* @return the final status reported by the tool runner
	*/
    public int invoke( MessageAdaptorInterface mai
                     , Hashtable context
                     , NotificationLog optionalLog
                     , StringBuffer message
                     )
    {
        NotificationLog log = (NotificationLog)optionalLog;
        
        MessageAdaptorMap adaptor = new MessageAdaptorMap( mai, context );

        String commandString = "";
        if ( m_tool != null )
            commandString = m_tool.toString();

        m_log.debug( commandString );
        commandString = StringUtil.substitute( commandString, adaptor );
        m_log.debug( commandString );
        log.setNotificationDetails( commandString );
        
        int ttl = Integer.parseInt((String)getSetting( TTL_TAG ));

        sendFormattedStep( getListenersForThread()
                         , 1, 3, 0
                         , "exttoolaction_settingttl"
                         , new Object[] { new Float(ttl/1000) }
                         , true 
                         );
        endStep( 1, 0, "common_success" );
        
        Controller controller;
        Thread subthread;
        sendFormattedStep( getListenersForThread()
                         , 2, 3, 0
                         , "exttoolaction_executing"
                         , new Object[] { commandString }
                         , true 
                         );

        Runner runner;
        controller = new Controller(ttl);
        if(getIsSynchronous())
        {
            subthread = Thread.currentThread();
        }
        else
        {
            subthread = new Thread(controller);
        }

        // A result left from an earlier run must not be read as this run's.
        m_finalStatus = -1;
        m_output = "";
        runner = new Runner( commandString, subthread, log );
        runner.addActionStatusListener(this);
        controller.setSubThread(runner);
        
        runner.start();

        if(getIsSynchronous())
        {
            controller.run();
        }
        else
        {
            subthread.start();
        }

        /**
          * The thread is now running. For the rest of the time
          * we are listening to the subThread as it calls back to
          * us with the results (see setResults() above).
          */

        if ( m_finalStatus > 0 )
        {
            sendFormattedStep( getListenersForThread()
                             , 2, 2, m_finalStatus
                             , "common_failed"
                             , new Object[] { m_output }
                             , false 
                             );
        }
        else
        {
            endStep( 2, m_finalStatus, "common_success" );
            startStep(3,3,"notificationlogpropdisplay_ActionOutput");
            sendFormattedStep( getListenersForThread()
                             , 2, 3, m_finalStatus
                             , "exttoolaction_complete"
                             , new Object[] { m_output }
                             , false 
                             );
        }
        
        return m_finalStatus;
    }
    
    // Setter/Getter for TOOL_TAG
    public String getToolSel()
    {
        return (String)getSetting(TOOL_TAG);
    }
    
    public void setToolSel( String toolSel )
    {
        setSetting(TOOL_TAG, toolSel);
    }
    
    // Setter/Getter for LANG_TAG
    public String getVariableLanguage()
    { return (String)getSetting( LANG_TAG ); }
    
    public void setVariableLanguage( String VariableLanguage )
    {
        setSetting( LANG_TAG, VariableLanguage );
    }

    @Override    
    public String getTypeForDisplay( String language )
    { 
        return Resource.
            getString("exttoolaction_type", language); 
    }
    
    @Override
    public String getUnLocalizedDetail()
    {
        return (m_tool != null ? m_tool.toString() : "");
    }

    private class Controller implements Runnable
    {
        private Runner m_subThread = null; 
        private int m_ttl;
        
        public void setSubThread(Runner subThread)
        {
            m_subThread = subThread;
        }
        
        public Runner getSubThread()
        {
            return m_subThread;
        }
        
        public Controller(int ttl)
        {
            m_ttl = ttl;
        }

        public void run()
        {
            try
            {
                Thread.sleep( m_ttl );
                // Interrupt the runner once the timeout has elapsed.
                if (m_subThread != null)
                {
                    m_subThread.interrupt();
                    m_subThread.join( 60000 );
                }
            }
            catch ( InterruptedException e )
            {
            }
        }
    }
}
