/*
 * Records a request to remove a directory from the upload target by creating an empty directory
 * named after the "filename" header plus ".delete". The marker goes in the session's temp
 * directory, which is found through the "transID" session attribute set by BeginUploadAction. When
 * the session ends, EndUploadAction sees the suffix and deletes the matching directory from the
 * target instead of copying anything.
 */
package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class creates an empty ".delete" marker directory in the upload
 * session, marking a directory to be deleted from the target when the
 * session ends.
 */
public class DeleteDirectoryAction
    extends ActionBeanBase
    implements AuthorizedAction
{
    private static final Logger m_log = Logger.getLogger (DeleteDirectoryAction.class.getName ());


    public boolean isAuthorized (EpoUser a_user)
        throws Exception
    {
        return a_user.isGlobalAdmin () || a_user.isSSPIUser ();
    }

    public String validate (HttpServletRequest request)
        throws Exception
    {
        return null;
    }

    public String execute (HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String transID = SessionUtil.getSessionAttribute (request, "transID").toString ();

        m_log.debug ("Execute delete file, transID=" + transID);

        // Create the filename
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp"  + "/" + transID;
        String fileName = request.getHeader ("filename");
        String marker = tempDirStr + "/" + fileName + ".delete";
        // Backslashes from Windows clients become forward slashes. So "a\\b" yields the marker
        // ".../a/b.delete", and mkdirs creates the folder "a" as well.
        marker = marker.replace ('\\', '/');

        // Create the directory
        m_log.debug ("Creating directory " + marker);

        try
        {
            File markerFile = new File (marker);
            // The check runs before anything is created, so a name like "../../x" that
            // canonicalizes outside the session directory is refused. The IOException lands in the
            // catch below and becomes a 500 response.
            if (!isWithinDirectory (new File (tempDirStr), markerFile))
            {
                throw new IOException ("Directory name is outside the upload directory: " + fileName);
            }
            // A marker that already exists, for example from a repeated request, is left alone and
            // the request still succeeds.
            if (!markerFile.exists())
            {
                if (markerFile.mkdirs ())
                {
                    m_log.debug ("Created directory " + marker);
                }
                else
                {
                    m_log.error ("Failed to create directory " + marker);

                    // Set error status for web client
                    response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
        }
        catch (Exception a_ex)
        {
            m_log.error ("Failed to create directory " + marker + ", err: " + a_ex.toString());

            // Set error status for web client
            response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Return to the client a blank JSP page
        return "blankJSP";
    }

    /**
     * Canonical paths resolve "..", "." and links before comparing. The separator-terminated
     * prefix stops a sibling such as ".../ABCD/x" from passing for the base ".../ABC". The length
     * test rejects the base directory itself.
     */
    private static boolean isWithinDirectory (File a_baseDir, File a_file)
        throws IOException
    {
        String basePath = a_baseDir.getCanonicalPath ();
        String filePath = a_file.getCanonicalPath ();
        String prefix = basePath.endsWith (File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith (prefix) && filePath.length () > prefix.length ();
    }
}
