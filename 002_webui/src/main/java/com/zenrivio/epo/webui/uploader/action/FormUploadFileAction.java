/*
 * Stores a file sent as a multipart form in the session's temp directory, so EndUploadAction can
 * later move it to its target. The directory is found through the "transID" session attribute set
 * by BeginUploadAction. Commons FileUpload parses the request; only the first part is used, and it
 * is written under its bare file name.
 */
package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * This class writes a file uploaded through a multipart form into the
 * temporary directory of the upload session.
 */
public class FormUploadFileAction
    extends ActionBeanBase
    implements AuthorizedAction
{
    private static final Logger m_log = Logger.getLogger (FormUploadFileAction.class.getName ());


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

        m_log.info ("Execute upload file, transID=" + transID);

        // Create the filename
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp" + "/" + transID;
        DiskFileUpload upload = new DiskFileUpload ();
        // A size max of -1 removes the size limit. Parts up to 4096 bytes stay in memory, and
        // larger ones are spooled to temporary files in the session directory itself, so that
        // directory must already exist.
        upload.setSizeMax (-1);
        upload.setSizeThreshold (4096);
        upload.setRepositoryPath (tempDirStr);

        List items = upload.parseRequest (request);

        Iterator iter = items.iterator ();
        // Only the first part is read, and any further fields or files are ignored. A request with
        // no parts makes next() throw outside the try, so execute itself throws.
        FileItem item = (FileItem) iter.next ();
        String fullFileName = item.getName ();
        // Any client-side path is dropped: "C:\\docs\\a.txt" and "docs/a.txt" both become "a.txt",
        // because pos is the later of the two separators.
        int pos = Math.max (fullFileName.lastIndexOf ('/'), fullFileName.lastIndexOf ('\\'));
        String marker = tempDirStr + "/" + fullFileName.substring (pos + 1);

        marker = marker.replace ('\\', '/');

        // Create the file
        m_log.info ("Creating file " + marker);

        try
        {
            // Create the parent dirs of the filename, if any.
            int lastSlash = marker.lastIndexOf ('/');
            // Only a bare name is appended, so the parent here is always the session directory
            // itself.
            if (lastSlash != -1)
            {
                String parentDir = marker.substring (0, lastSlash);
                File  parentDirFile = new File (parentDir);
                parentDirFile.mkdirs ();
            }

            File markerFile = new File (marker);
            item.write (markerFile);

            m_log.debug ("Created file " + marker);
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
}
