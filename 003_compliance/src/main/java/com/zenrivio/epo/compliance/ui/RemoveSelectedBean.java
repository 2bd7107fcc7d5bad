/*
 * Marks the machines a user selected on the machines list as deleted. Parameter names are matched
 * against makePattern's alternation of four localized machine-state labels. validate requires at
 * least one match. execute uses the same pattern, takes the text after the matched label as a host
 * id and calls Host.setDeletedStatus with true, committing once after the loop.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveSelectedBean extends ActionBeanBase
{
    public RemoveSelectedBean()
    {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);

        // validate and execute build the pattern from the same language, so both accept the same
        // parameter names.
        if (SessionUtil.atLeastOneStartsWith(request, makePattern(lang)))
        {
            return null;
        }

        String message = Resource.getString(
            "removeselectedbean_missing_selection", lang);

        SessionUtil.setActionTakenPageAttr(
            request,
            Resource.getString("jsputil_user_input_required", lang),
            message,
            "displaymachines.do");

        return "actiontaken.jsp";
    }

    public String execute(
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);

        Connection conn = null;
        Pattern p = null;
        Matcher m = null;

        Enumeration requestParams = request.getParameterNames();

        try
        {
            conn = Server.getDb().getConnection();

            p = Pattern.compile(makePattern(lang));

            while (requestParams.hasMoreElements())
            {
                String name = (String) requestParams.nextElement();
                m = p.matcher(name);
                if (m.find())
                {
                    // A parameter named with one of the labels followed by 12 marks host 12. A
                    // suffix that is not numeric makes parseInt throw before the commit.
                    Host.setDeletedStatus(
                        conn,
                        Integer.parseInt(name.substring(m.end(), name.length())),
                        true);
                }
            }

            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        return "displaymachines.do";
    }

    /**
     * The resource strings become regular-expression text joined with "|", so any metacharacters
     * in them act as regex syntax. find() takes the earliest label match in the name.
     */
    private String makePattern(String lang)
    {
        StringBuffer buf = new StringBuffer();

        buf.append(Resource.getString("jsputil_machine_rogue", lang));
        buf.append("|");
        buf.append(Resource.getString("jsputil_machine_exception", lang));
        buf.append("|");
        buf.append(Resource.getString("jsputil_machine_managed", lang));
        buf.append("|");
        buf.append(Resource.getString("jsputil_machine_inactive", lang));

        return buf.toString();
    }
}
