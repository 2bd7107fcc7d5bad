package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Validates that a rule has all fields entered in the user-facing wizard.
 *
 * We do minimal validation against the database, such as ensuring that the alert rule name
 * is unique.
 */
public class ValidateRuleAction
    extends ActionBeanBase
{
    private Logger m_log = Logger.getLogger( ValidateRuleAction.class );

    /**
     * These fields are overwritten on every execute call. m_dbRule holds the stored rule with the
     * same name, or null. m_editing is true when a stored rule has m_rule's id.
     */
    private UserRuleBean m_rule = null;
    private UserRuleBean m_dbRule = null;
    private boolean m_editing = false;

    /**
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(HttpServletRequest)
     */
    public String validate( HttpServletRequest req )
        throws Exception
    {
        // Always passes; all checks happen in execute.
        return null;
    }

    /**
     * Executes the ValidateRuleAction.
     *
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public String execute( HttpServletRequest req, HttpServletResponse res )
        throws Exception
    {
        // Get the rule or create a new session attribute
        try
        {
            m_rule = getRule( req );
        }
        catch ( MissingParameterException e )
        {
            // With no bean in the session, CreateRuleAction runs first and the lookup is repeated.
            // A second MissingParameterException propagates out of execute.
            new CreateRuleAction().execute( req, res );
            m_rule = getRule( req );
        }

        // Initialize the rule bean from the request
        BeanUtil.initBean( req, m_rule );

        // Retrieve the live rule from the database (if it exists)
        // Exit on a database error
        if ( loadRuleFromDb( req ) == false )
        {
            return "actiontaken.jsp";
        }

        // Validate the rule according to the test page we are currently on
        // Exit if rule is not valid
        if ( validateRule( req ) == false )
        {
            //error messages have been set up by validateRule()
            return "actiontaken.jsp";
        }

        // Rule is valid, we can keep going!
        SessionUtil.setSessionAttribute( req, "userRuleBean", m_rule );

        // Reached only after the updated bean has been stored back in the session. Every failure
        // path returns actiontaken.jsp.
        return "createrule.jsp";
    }

    /**
     * Retrieves the live database rule record, attempts to retrieve the rule by ID, then attempts to
     * retrieve the rule by name. Sets m_dbRule to the rule found by name, if any.
     *
     * @param req
     * @return boolean - whether or not the load succeeded
     * @throws ClassNotFoundException
     * @throws NotificationTargetFactoryException
     */
    private boolean loadRuleFromDb( HttpServletRequest req )
        throws ClassNotFoundException, NotificationTargetFactoryException
    {
        Connection conn = null;
        UserRuleBean dbRule = null;

        try
        {
            conn = Server.getDb().getConnection();

            // first see if this rule id exists already
            dbRule = (UserRuleBean) UserRuleBean.getUserRuleById( conn, m_rule.getId(),
                                                   UserRuleBean.class, Server.getNotificationTargetFactory() );

            // Only whether a row exists by id matters. The object itself is discarded when the
            // name lookup reassigns dbRule.
            if ( dbRule != null )
            {
                // rule id found -- this is an edit rule
                m_editing = true;
            }
            else
            {
                // this is a new rule
                m_editing = false;
            }

            // Then attempt to retrieve by rule name
            dbRule = UserRuleBean.getUserRuleByName( conn, m_rule.getRuleName() );
        }
        catch ( SQLException e )
        {
            // A database error puts the wizard back at page 1 with no later page marked completed.
            m_rule.setLastPageNumberCompleted( 1 );
            m_rule.setPageNumber( "1" );

            SessionUtil
                .setActionTakenPageAttr(
                    req,
                    Resource.getString( "common_db_error", m_lang ),
                    Resource.getString( "validateruleaction_rule_name_already_exists", m_lang ), "createrule.do" );

            // ClassNotFoundException and NotificationTargetFactoryException are not caught here.
            // They propagate, and the finally block still closes the connection.
            return false;
        }
        finally
        {
            DatabaseUtil.close( conn );
        }

        m_dbRule = dbRule;

        return true;
    }

    /**
     * Verifies that all form field from the current page are filled out.
     *
     * @param req
     * @return boolean - Whether the validation succeeded
     */
    private final boolean validateRule( HttpServletRequest req )
    {
        // Check current page data

        int pageNumber = m_rule.getPageNumberAsInt() - 1;

        // page 1: we need to check the current rulename against the live database rule
        if ( m_rule.goingForward() || m_editing )
        {
            // Checks run only when moving forward or when editing. pageNumber is the requested
            // page minus one: requesting page 3 gives 2, so a new rule is checked through page 2
            // and returns at the page-3 step. An edited rule is checked on every page each time.
            if ( m_rule.getRuleName() == null
                || m_rule.getRuleName().trim().length() < 1 )
            {
                m_rule.setLastPageNumberCompleted( 1 );
                m_rule.setPageNumber( "1" );

                SessionUtil.setActionTakenPageAttr(
                    req,
                    Resource.getString( "common_db_error", m_lang ),
                    Resource.getString( "validateruleaction_rule_name_blank", m_lang ), "createrule.do" );

                return false;
            }
            else
            {
                // The trimmed name is written back into the bean.
                m_rule.setRuleName( m_rule.getRuleName().trim() );
            }

            if ( m_dbRule != null
                && m_dbRule.getId() != m_rule.getId() )
            {
                // it's OK if the live DB rule has
                // the same id as current rule
                m_rule.setLastPageNumberCompleted( 1 );
                m_rule.setPageNumber( "1" );

                SessionUtil
                    .setActionTakenPageAttr(
                        req,
                        Resource.getString( "common_db_error", m_lang ),
                        Resource.getString( "validateruleaction_rule_name_already_exists", m_lang ), "createrule.do" );

                return false;
            }


            // Page 2: product, category and OS selection

            if ( m_editing == false && pageNumber == 1 )
            {
                return true;
            }

            // Flags are compared to Boolean.FALSE by reference, so a null flag does not fail these
            // checks. Both selections must be non-null. At least one OS flag has to be set.
            if ( ( m_rule.getAnyAlertFamily() == Boolean.FALSE && m_rule
                .getProductSelection().length() < 1 )
                || ( m_rule.getAnyCategory() == Boolean.FALSE && m_rule
                    .getCategorySelection().length() < 1 )
                || ( m_rule.getWorkstationOS() == Boolean.FALSE
                    && m_rule.getServerOS() == Boolean.FALSE && m_rule
                    .getUnknownOS() == Boolean.FALSE ) )
            {
                // Each failure sets both page fields to the failing page so the wizard reopens
                // there.
                m_rule.setLastPageNumberCompleted( 2 );
                m_rule.setPageNumber( "2" );

                SessionUtil
                    .setActionTakenPageAttr(
                        req,
                        Resource.getString( "common_db_error", m_lang ),
                        Resource.getString( "validateruleaction_need_prod_and_cat", m_lang ),
                        "createrule.do" );

                return false;
            }

            // Page 3: aggregation settings

            if ( m_editing == false && pageNumber == 2 )
            {
                return true;
            }

            // Aggregation needs a time of at least 1. The computer and event counts below are
            // checked only when aggregation is also on.
            if ( m_rule.getAggregate() == true
                && ( m_rule.getAggregationTime() == null || m_rule
                    .getAggregationTime().longValue() < 1 ) )
            {
                m_rule.setLastPageNumberCompleted( 3 );
                m_rule.setPageNumber( "3" );

                SessionUtil.setActionTakenPageAttr(
                    req,
                    Resource.getString( "common_db_error", m_lang ),
                    Resource.getString( "validateruleaction_need_aggregate_time", m_lang ), "createrule.do" );

                return false;
            }

            if ( m_rule.getAggByComputer() == true
                && m_rule.getAggregate() == true
                && ( m_rule.getNumAggComputers() == null || m_rule
                    .getNumAggComputers().intValue() < 1 ) )
            {
                m_rule.setLastPageNumberCompleted( 3 );
                m_rule.setPageNumber( "3" );

                SessionUtil
                    .setActionTakenPageAttr(
                        req,
                        Resource.getString( "common_db_error", m_lang ),
                        Resource.getString( "validateruleaction_need_number_of_computers", m_lang ),
                        "createrule.do" );

                return false;
            }

            if ( m_rule.getAggByEvents() == true
                && m_rule.getAggregate() == true
                && ( m_rule.getNumAggEvents() == null || m_rule.getNumAggEvents()
                    .intValue() < 1 ) )
            {
                m_rule.setLastPageNumberCompleted( 3 );
                m_rule.setPageNumber( "3" );

                SessionUtil.setActionTakenPageAttr(
                    req,
                    Resource.getString( "common_db_error", m_lang ),
                    Resource.getString( "validateruleaction_need_number_of_events", m_lang ), "createrule.do" );

                return false;
            }

            // Throttling needs a time of at least 1, whether or not aggregation is on.
            if ( m_rule.getThrottle() == true
                && ( m_rule.getThrottleTime() == null || m_rule.getThrottleTime()
                    .longValue() < 1 ) )
            {
                m_rule.setLastPageNumberCompleted( 3 );
                m_rule.setPageNumber( "3" );

                SessionUtil.setActionTakenPageAttr(
                    req,
                    Resource.getString( "common_db_error", m_lang ),
                    Resource.getString( "validateruleaction_need_throttle_time", m_lang ), "createrule.do" );

                return false;
            }

            // Page 4: notification targets
            if ( m_editing == false && pageNumber == 3 )
            {
                return true;
            }

            // An edited rule, or a new one past page 4, must have at least one notification
            // target.
            Vector targets = m_rule.getNotificationTargets();

            if ( targets == null
                || targets.size() < 1 )
            {
                m_rule.setLastPageNumberCompleted( 4 );
                m_rule.setPageNumber( "4" );

                SessionUtil.setActionTakenPageAttr( req,
                                                    Resource.getString( "common_db_error", m_lang ),
                                                    Resource.getString(
                                                        "validateruleaction_need_at_least_one_notification_target",
                                                        m_lang ),
                                                    "createrule.do" );

                return false;
            }
        }
        // Also reached when a new rule moves backward, since then no checks run.
        return true;
    }

    private UserRuleBean getRule( HttpServletRequest req )
        throws MissingParameterException
    {
        // execute treats MissingParameterException as "no bean in the session".
        return (UserRuleBean)SessionUtil.getSessionAttribute( req, "userRuleBean" );
    }
}
