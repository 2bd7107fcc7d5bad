package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.SNMPAction;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.SNMPTrapClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This action is used when testing an SNMP connection: it sends a test trap, in the form of the
 * notification traps, to the address of the request parameter address (port 162).
 */
public class VerifySnmpServerAction extends VerifyDestinationActionBase
{
    private static final Logger m_log = Logger.getLogger( VerifySnmpServerAction.class );

    private String m_address = null;

    public void setAddress( String address )
    {
        m_address = address;
    }

    public String getAddress()
    {
        return m_address;
    }

    /**
     * The address must be there, as savesnmpserver.do checks it.
     */
    public String validate( HttpServletRequest req )
        throws Exception
    {
        if( SessionUtil.isNonEmptyString( m_address ) ) {
            return null;
        }
        SessionUtil.setActionTakenPageAttr( req,
            Resource.getString( "common_invalid_input_error", m_lang ),
            Resource.getString( "savesnmpserver_need_address", m_lang ),
            "redisplaysnmpserver.do" );
        return "actiontaken.jsp";
    }

    /**
     * One trap whose only value is a test text in the place of the rule name (log id 0).
     */
    protected void sendTest( HttpServletResponse res )
        throws Exception
    {
        TestSteps steps = new TestSteps();
        setupProgressListeners( steps, res );
        int step = 1;
        try {
            steps.startStep( step, 2, Resource.formatString( "snmpaction_connecting", m_address, m_lang ) );
            SNMPTrapClient client = new SNMPTrapClient( m_address, SNMPAction.TRAP_BASE_OID + ".0",
                                                        SNMPAction.TRAP_NUMBER );
            client.addVarBinding( SNMPAction.NOT_LOG_BASE_OID + "."
                                  + TokenList.getColumnForToken( TokenList.RULE_NAME_TOKEN ) + ".0",
                                  Resource.getString( "testsnmpserver_trap_text", m_lang ) );
            steps.endStep( step, Resource.getString( "common_success", m_lang ) );

            steps.startStep( ++step, 2, Resource.getString( "snmpaction_sending_trap", m_lang ) );
            client.send();
            steps.endStep( step, Resource.getString( "common_success", m_lang ) );
        } catch( Exception e ) {
            m_log.error( Resource.getString( "snmpaction_failed" ), e );
            steps.endStep( step, Resource.formatString( "common_failed", String.valueOf( e.getMessage() ), m_lang ) );
        }
        removeProgressListeners( steps );
    }
}
