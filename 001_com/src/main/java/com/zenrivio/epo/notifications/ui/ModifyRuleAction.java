package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This action class modifies the selected user rules through doChange(),
 * updating each rule whose change succeeded.
 *
 */
public abstract class ModifyRuleAction extends TableActionBase {
    
    public ModifyRuleAction() {
    }
    
    public abstract boolean doChange(AlertUserRule rule) throws Exception;
    
    public String getBaseCheckboxString() {
        // Checkbox names for the rule table begin with this prefix.
        return BCS;
    }
    
    /**
     * Return the AlertUserRule from the db, with the given ID.
     * 
     * @param id ID of the desired  rule.
     * 
     * @return AlertUserRule with the given id.
     */
    public static DatabaseObject getUserRule(long id) throws SQLException,
        NotificationTargetFactoryException, ClassNotFoundException {
        Connection nDb = null;
        // Each lookup opens its own connection and closes it again, even when getUserRuleById
        // throws.
        try {
            nDb = Server.getDb().getConnection();
            return AlertUserRule.getUserRuleById(
                nDb, id, AlertUserRule.class, Server.getNotificationTargetFactory());
        }
        finally {
            DatabaseUtil.close(nDb);
        }
    }
    
    /** 
     * Gets the user rule corresponding to the specified ID.
     * 
     * @param id  ID of the AlertUserRule to be returned.
     * 
     * @return The given user rule, cast to a type complying with the DatabaseObject
     * interface
     */
    public DatabaseObject getDbo(long id) throws SQLException,
       NotificationTargetFactoryException, ClassNotFoundException {
        return getUserRule(id);
    }
    
    public String execute(HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        // Each rule is committed as soon as doChange accepts it. If a later rule fails, the
        // earlier ones stay changed in the database.
        final Iterator iter = m_dbos.iterator();
        Connection nDb = null;
        try {
            nDb = Server.getDb().getConnection();
            while (iter.hasNext()) {
                final AlertUserRule rule = (AlertUserRule)iter.next();
                if (doChange(rule)) {
                    rule.update(nDb);
                    nDb.commit();
                }
                else {
                    // The first failing rule ends the loop. Rules after it are not changed, and
                    // reloadRules is skipped.
                    m_log.error(Resource.getString("modifyruleaction_failedtomodify"));
                    SessionUtil.setActionTakenPageAttr(request,"",
                        Resource.getString("modifyruleaction_failedtomodify",m_lang),
                        "displayrulelist.do");
                    return "actiontaken.jsp";
                }
            }
        } catch(SQLException sqlEx) {
            // The SQL exception's message becomes the detail text on the action-taken page.
            m_log.error(Resource.getString("common_db_error"), sqlEx);
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("common_db_error",m_lang),sqlEx.getMessage(),
                "displayrulelist.do");
            return "actiontaken.jsp";
        } finally {
            DatabaseUtil.close(nDb);
        }
        // Rules are reloaded only after every selected rule has been changed and committed, and
        // this happens after the connection has been closed.
        Server.reloadRules();
        return "displayrulelist.do";
    }
        
    private static final Logger m_log = Logger.getLogger(ModifyRuleAction.class);
    public static final String BCS = "rule_";
}
