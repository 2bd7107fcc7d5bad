/*
 * Records a request to delete one file from the upload target by creating an empty file named
 * after the "filename" header plus ".delete". The marker goes in the session's temp directory,
 * whose ID comes from the "transID" session attribute set by BeginUploadAction. EndUploadAction
 * acts on these markers when the session ends: a marker "a/b.txt.delete" removes "a/b.txt" from
 * the target and is never copied itself.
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
 * This class creates an empty ".delete" marker file so that the delete
 * operation is executed later, when the upload session ends.
 */
public class DeleteFileAction
    extends ActionBeanBase
    implements AuthorizedAction
{
    private static final Logger m_log = Logger.getLogger (DeleteFileAction.class.getName ());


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
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp" + "/" + transID;
        String fileName = request.getHeader ("filename");
        String marker = tempDirStr + "/" + fileName + ".delete";
        // Backslashes from Windows clients become forward slashes, so nested names sent with
        // either separator map to the same path.
        marker = marker.replace ('\\', '/');

        // Create the file
        m_log.debug ("Creating file " + marker);

        try
        {
            // A name that canonicalizes outside the session directory throws into the catch below.
            // Nothing is created, and the client gets a 500.
            if (!isWithinDirectory (new File (tempDirStr), new File (marker)))
            {
                throw new IOException ("File name is outside the upload directory: " + fileName);
            }

            // Create the parent dirs of the filename, if any.
            int lastSlash = marker.lastIndexOf ('/');
            if (lastSlash != -1)
            {
                String parentDir = marker.substring (0, lastSlash);
                File  parentDirFile = new File (parentDir);
                parentDirFile.mkdirs ();
            }

            File markerFile = new File (marker);
            // A marker that is already present is kept as it is and counts as success.
            if (!markerFile.exists ())
            {
                if (markerFile.createNewFile ())
                {
                    m_log.debug ("Created file " + marker);
                }
                else
                {
                    m_log.error ("Failed to create file " + marker);

                    // Set error status for web client
                    response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
        }
        catch (Exception a_ex)
        {
            m_log.error ("Failed to create file " + marker + ", err: " + a_ex.toString());

            // Set error status for web client
            response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Return to the client a blank JSP page
        return "blankJSP";
    }

    /**
     * With base "/db/temp/ABC" the prefix is "/db/temp/ABC/". So "/db/temp/ABC/x.delete" passes,
     * while "/db/temp/ABCD/x" and "/db/temp/ABC" itself fail. Canonicalization resolves ".."
     * before the comparison.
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
