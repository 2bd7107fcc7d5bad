package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Action to load the current configuration options from the database and
 * forward the user off to the external web page to display them for change.
 *
 */
public class DisplayConfigAction extends ActionBeanBase
{
    /**
     * The config is looked up at execute time, not in the constructor.
     */
    public DisplayConfigAction() {
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        // No permission check; displaying the config is open to any caller that reaches this
        // action.
        return(null);
    }

    public String execute(HttpServletRequest  request,
                          HttpServletResponse response) throws Exception
    {
        // Reads the session first and goes to the database only when the session has no config
        // yet.
        m_log.debug("Exeucing DisplayConfigAction...");

        AlertingConfig config = null;

        // A config already in the session is kept, so edits that are not yet saved survive a
        // redisplay.
        try
        {
            // Look up the config in the session.
            config = (AlertingConfig) SessionUtil.getSessionAttribute(request, "configBean");

            m_log.debug("Config was found in the session.");
        }
        catch (MissingParameterException mpe)
        {
            // Missed the config in the session, reload from the database and reset.
            m_log.debug("Failed to find the config in the session, " +
                         "loading from the DB, and saving.");

            // Save the config bean into the session.
            SessionUtil.setSessionAttribute(request, "configBean", loadConfigFromDb());
        }

        // Either way, the session holds a configBean before forwarding.
        return("config.jsp");
    }

    /**
     * Loads the configuration options from the database.
     *
     */
    private final AlertingConfig loadConfigFromDb() throws SQLException
    {
        // The connection is opened per call and closed in the finally block, even when loading
        // throws.
        Connection  conn   = null;

        try
        {
            // Get the database connection.
            conn = Server.getDb().getConnection();

            // Load and return the configuration.
            return(AlertingConfig.loadConfig(conn, m_lang));
        }
        finally
        {
            // Close the connection before leaving the method.
            DatabaseUtil.close(conn);
        }
    }

    //
    // Data Members
    //

    private static final Logger m_log = Logger.getLogger(DisplayConfigAction.class);
}
