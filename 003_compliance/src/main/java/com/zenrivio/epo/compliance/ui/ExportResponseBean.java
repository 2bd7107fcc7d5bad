package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.io.ResponseSet;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This bean exports Response information
 * 
 *
 */
public class ExportResponseBean extends ActionBeanBase
{
    private static final org.apache.log4j.Logger m_log = org.apache.log4j.Logger
	.getLogger(ExportResponseBean.class);
    

    public String validate(HttpServletRequest request)
	    throws Exception
    {
	return null;
    }
    
//  Sends all responses to the browser as a binary file download
    public String execute(HttpServletRequest request, HttpServletResponse response)
	    throws Exception
    {
        // get the current language the user is using
        String lang = UserUtil.getLanguageForUser(request);
        
        // Any failure in loading, serializing or writing shows the error page instead of the
        // download.
        try
        {
            Connection c = null;
            try
            {
                //Retrieve all responses
                c = Server.getDb().getConnection();
                ResponseSet rs = new ResponseSet();
                rs.load(
                    c, 
                    Server.getActionFactory());
                
                //Save the response set to an array of bytes
                byte b[] = rs.saveToBinary();
        		
        		//Setup the response headers
        		response.setContentType("application/octet-stream");
        		// Marks the body as an attachment so the browser saves it as responses.bin instead
        		// of displaying it.
        		response.setHeader("Content-disposition" , "attachment;filename=responses.bin");
        		
        		//Write the data to the output stream
        		response.getOutputStream().write(b);
        		
        		//Send the data to the browser
        		response.flushBuffer();
            }
            finally
            {
                // Closed on both success and failure, after the bytes have been written.
                DatabaseUtil.close(c);
            }
        }
        catch(Exception e)
        {
            SessionUtil.setActionTakenPageAttr(
            	request, 
            	Resource.getString("jsputil_action_failed", lang), 
            	Resource.getString("exportresponsebean_error", lang), 
            	"displayuiconfig.do");                
            m_log.error(Resource.getString("exportresponsebean_error", lang));
            m_log.error(e);
            return "actiontaken.jsp";
        }
	
	// Reached only after the whole response set has been written and flushed.
	return "displayuiconfig.do";
    }
}
