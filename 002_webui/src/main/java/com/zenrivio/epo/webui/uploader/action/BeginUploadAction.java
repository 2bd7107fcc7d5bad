/*
 * Starts an upload session. It makes a fresh transaction ID, creates a directory named after it in
 * the database directory's temp folder, and stores the ID in the HTTP session under "transID". The
 * upload, delete and end actions in this package read that attribute to find the same directory,
 * so this action must run first in a session. EndUploadAction later moves the directory's contents
 * to the target and removes the attribute. Only global admins and SSPI users pass isAuthorized.
 */
package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.rmi.server.UID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class initiates new upload session.  A temporary directory for
 * storing the uploaded file is created.
 */
public class BeginUploadAction
    extends ActionBeanBase
    implements AuthorizedAction
{
    private static final Logger m_log = Logger.getLogger (BeginUploadAction.class.getName ());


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
        m_log.debug ("Execute Begin Upload Action...");

        // Build a new transaction ID for this upload session.
        UID tmpDirUID = new UID ();
        // The UID text contains colons, which Windows does not allow in file names, so they become
        // dashes and the result can serve as a directory name.
        String transID = tmpDirUID.toString().toUpperCase().replace (':', '-');

        m_log.debug ("Upload transaction ID = " + transID);

        // Create temp directory for upload session.  Use the UID as the name.
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp"  + "/" + transID;
        // The path is the DB dir plus "/temp/" plus the ID. Every other action in this package
        // rebuilds this exact string, so a change here must be repeated in each of them.
        File tempDirFile = new File (tempDirStr);
        try
        {
            // Create the temp directory for this session
            tempDirFile.mkdirs ();
            m_log.debug ("Created directory " + tempDirStr);
        }
        catch (Exception a_ex)
        {
            m_log.error ("Failed to create directory: " + tempDirStr + ", error: " + a_ex.toString());

            // Set error status for web client
            response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Save transaction ID to session so we can use it later
        SessionUtil.setSessionAttribute( request, "transID", transID);

        // Return to the client a blank JSP page.  Note that we don't actually
        // process the file here.  Files are uploaded by separate requests
        // within this session.
        return "blankJSP";
    }
}
