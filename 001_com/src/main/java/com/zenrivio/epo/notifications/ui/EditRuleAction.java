package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.notifications.db.AlertFamily;
import com.zenrivio.epo.notifications.db.EventCategory;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * EditRuleAction is a Struts action to handle the editing of
 * an already-existing alert rule.  It collects and validates input
 * from its associated webpage (displayrulelist) and feeds the object
 * to the edit-rule jsp page.
 *
 */
public class EditRuleAction extends ActionBeanBase {

    public EditRuleAction() {
        super();
    }
    
    /**
     * Validates form parameters.
     * Ensures that a positive rule ID is passed in the ruleId parameter.
     * 
     * @param request The HTTPServletRequest object
     * @return Error page to go to if validation fails. Null otherwise
     * @throws Exception Several possible errors
     */
	public String validate(HttpServletRequest request)
		throws Exception {
        final String idStr = request.getParameter("ruleId");
        // The parameter is checked before parseInt, so only strings accepted by isIntegerGT with 0
        // are parsed.
        if (!SessionUtil.isIntegerGT(idStr, 0)) {
            throw new InvalidParameterException(
                Resource.getString("editruleaction_missing_rule_id",m_lang));
        }
        // m_ruleId keeps its initial -1 until this line, so execute depends on validate having run
        // first.
        m_ruleId = Integer.parseInt(idStr);
        return null;
	}

	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        
        final UserRuleBean page2 = null;
        
        Connection nDb = null;
        Connection epoDb = null;
        // Both connections are closed in finally, which also covers the not-found return and any
        // exception.
        try {
            nDb = Server.getDb().getConnection();
            epoDb = Server.getEpoDb().getConnection();
            final UserRuleBean doBean = UserRuleBean.getById(nDb,m_ruleId);
            
            
            // If there is no rule with this ID, the user goes to the action-taken page, which
            // links back to the rule list.
            if (doBean == null) {
                Logger.getLogger(EditRuleAction.class).debug(
                        "Could not find rule id:" + m_ruleId + " to edit in database.");
                SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("common_db_error",m_lang),
                    Resource.getString("editruleaction_rule_not_found",m_lang),
                    "displayrulelist.do");
                return "actiontaken.jsp";
            } 
            // Runs while both the notifications and ePO connections are open, and before the
            // selection strings are built from the bean.
            doBean.calculateProperties(nDb, epoDb, Server.getNotificationTargetFactory());
            
            // Populate UserRuleBean for edit page
            UserRuleBean uRuleBean = doBean;
            uRuleBean = createProductSelectionString(uRuleBean);
            uRuleBean = createCategorySelectionString(uRuleBean);
            // The user's language is stored on the bean before it goes into the session for the
            // edit page.
            uRuleBean.setLanguageId(UserUtil.getLanguageForUser(request));           
            // Set the UserRuleBean in the session
            SessionUtil.setSessionAttribute(request,"userRuleBean",uRuleBean);
        }
        finally {
            DatabaseUtil.close(nDb);
            DatabaseUtil.close(epoDb);
        }
		
		return "createrule.jsp";
	}
    
    /**
     * Joins alert family names with ':' and adds no trailing separator. For example, families A, B
     * and C give "A:B:C", one family gives "A", and none gives "".
     */
    private final UserRuleBean createProductSelectionString(UserRuleBean uRuleBean) {
        // Build a colon separated list of alert family names
        final AlertFamily[] families = (AlertFamily[])
            uRuleBean.getAlertFamilies().toArray(new AlertFamily[0]);
        final StringBuffer familyNames = new StringBuffer();
        if (families.length > 0) {
            familyNames.append(families[0].getName());
        }
        for (int i = 1; i < families.length; ++i) {
            familyNames.append(":").append(families[i].getName());
        }
        uRuleBean.setProductSelection(familyNames.toString());
        return uRuleBean;
    }

    
    /**
     * Same joining rule as the product string. Categories X and Y give "X:Y", and an empty set
     * gives "".
     */
    private final UserRuleBean createCategorySelectionString(UserRuleBean uRuleBean) {
        // Build a colon separated list of event category names
        final EventCategory[] categories = (EventCategory[])
            uRuleBean.getEventCategories().toArray(new EventCategory[0]);
        final StringBuffer categoryNames = new StringBuffer();
        if (categories.length > 0) {
            categoryNames.append(categories[0].getName());
        }
        for (int i = 1; i < categories.length; ++i) {
            categoryNames.append(":").append(categories[i].getName());
        }
        uRuleBean.setCategorySelection(categoryNames.toString());
        return uRuleBean;
    }

    private int m_ruleId = -1;
}
