package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.io.ResponseSet;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.MultipartStream;

/**
 * This bean imports Response information from a file and 
 * adds it to the responses table in the database
 * 
 *
 */
public class ImportResponseBean extends ActionBeanBase
{
    private static final org.apache.log4j.Logger m_log = org.apache.log4j.Logger
       .getLogger(ImportResponseBean.class);

    /**
     * Only multipart/form-data uploads are accepted. Anything else gets the input error page
     * before execute runs.
     */
    public String validate(HttpServletRequest request)
       throws Exception
    {
        //Make sure the content type is multipart/form-data
        if (request.getContentType().indexOf("multipart/form-data") == -1)
            return setErrorPage(request);

        return null;
    }

    //execute
    //    User has requested the import of responses
    public String execute(HttpServletRequest request, HttpServletResponse response)
       throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);
        
        //Get the boundary string from the request's content type
        String boundaryString = getBoundary(request.getContentType());
        
        // With no boundary the body cannot be split into parts, so the request is rejected.
        if (boundaryString.length() == 0)
            return setErrorPage(request);
        
        //Create a multipart stream over the request body
        byte[] b = boundaryString.getBytes("UTF8");
        MultipartStream ps = new MultipartStream(request.getInputStream(), b);
        
        //Move ahead to the start of the first boundary
        if (ps.skipPreamble() == false)
            return setErrorPage(request);
        
        //Read the headers at the boundary and make sure they belong to the
        //  import file field
        String headers = ps.readHeaders();
        // Only the first part is read, so the importResponseFile field must come first in the
        // form. Later parts are ignored.
        if (headers.indexOf("importResponseFile") == -1)
            return setErrorPage(request);
        
        //Store the bytes passed into the request here
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        
        //Read the data portion of the form section until boundary into the
        //  byte array
        ps.readBodyData(byteArray);
        
        //save the input data to the database
        Connection c = null;
        // Parsing and saving share one try, so a malformed file and a database failure both roll
        // back and show the same error.
        try
        {
            //Get a db connection
            c = Server.getDb().getConnection();
            
            //Create a response set from the byte array read from the input and
            //  commit it to the database
            ResponseSet rs = ResponseSet.loadFromBinary(byteArray.toByteArray());
            rs.save(c);
        }
        catch (Exception e)
        {
            DatabaseUtil.rollback(c);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_action_failed", lang),
                Resource.getString("importresponsebean_error"), 
                "displayuiconfig.do");
            m_log.error(Resource.getString("importresponsebean_error"));
            m_log.error(e);
            
            return "actiontaken.jsp";
        }
        finally
        {
            // Closed in every case. The configuration reload and the success page that follow run
            // only when the save succeeded, because the catch returns early.
            DatabaseUtil.close(c);
        }
        
        //Inform Server that the configuration has been updated
        Server.reloadConfiguration();
        
        //Inform the user that import was successful
        SessionUtil.setActionTakenPageAttr(
            request,
            Resource.getString("jsputil_action_taken_confirmation", lang),
            Resource.getString("dbioactionbean_successful_import", lang),
            "displayresponselist.do");
        
        return "actiontaken.jsp";
    }

    //getBoundary
    //    Returns the boundary portion of the content type string
    private static final String getBoundary(String contentTypeString)
    {    
        // Takes everything after "boundary=" up to the first whitespace. For example,
        // "multipart/form-data; boundary=----abc" gives "----abc".
        final Pattern p = Pattern.compile("boundary=(\\S+)");
        Matcher mtch = p.matcher(contentTypeString);
        
        if (mtch.find() == false)
            return "";
        
        //Return the first subgroup of the pattern
        return mtch.group(1);    
    }
    
    /**
     * Shows the input-required page for a malformed upload, linking back to displayuiconfig.do.
     */
    private static final String setErrorPage(
        HttpServletRequest request)
    {
        String lang = UserUtil.getLanguageForUser(request);
        
        SessionUtil.setActionTakenPageAttr(
           request, 
           Resource.getString("jsputil_user_input_required", lang), 
           Resource.getString("importresponsebean_input_error", lang), 
           "displayuiconfig.do");
           
        return "actiontaken.jsp";
    }
}
