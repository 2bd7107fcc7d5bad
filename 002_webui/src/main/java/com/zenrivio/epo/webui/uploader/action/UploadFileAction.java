/*
 * Stores one file sent as the raw request body in the session's temp directory, under the relative
 * path given by the "filename" header. It then sets the file's modification time from the
 * "filetime" header. The directory is found through the "transID" session attribute from
 * BeginUploadAction. EndUploadAction later moves the result to the target, so sub-paths such as
 * "a/b.txt" are kept as folders.
 */
package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class writes the request stream into a file in the temporary
 * directory of the upload session and sets its modification time.
 */
public class UploadFileAction
    extends ActionBeanBase
{
    private static final Logger m_log = Logger.getLogger (UploadFileAction.class.getName ());


    public String validate (HttpServletRequest request)
        throws Exception
    {
        return null;
    }

    public String execute (HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String transID = SessionUtil.getSessionAttribute (request, "transID").toString ();

        m_log.debug ("Execute upload file, transID=" + transID);

        // Create the filename
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp"  + "/" + transID;
        String fileName = request.getHeader ("filename");
        // filetime is read as decimal milliseconds since the epoch, which is what setLastModified
        // takes. A missing or non-numeric header makes parseLong throw before the try, so execute
        // throws instead of answering 500.
        long fileTime = Long.parseLong (request.getHeader ("filetime"), 10);
        String marker = tempDirStr + "/" + fileName;

        marker = marker.replace ('\\', '/');

        // Create the file
        m_log.debug ("Creating file " + marker);

        try
        {
            // Names such as "../x" that canonicalize outside the session directory are refused
            // before any folder or file is made, and the client gets a 500.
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

            int contentLength = request.getContentLength ();
            ServletInputStream sis = request.getInputStream ();
            FileOutputStream fos = new FileOutputStream (marker);
            int length, totalWritten;
            // Read 4KB at a time.
            byte[] buf = new byte [4096];

            // Copying stops at contentLength bytes or at end of stream, whichever comes first. A
            // length of 0 or -1 (unknown) skips the loop and leaves an empty file. A last read
            // that passes the count is still written in full.
            for (totalWritten = 0; totalWritten < contentLength; totalWritten += length)
            {
                length = sis.read (buf);
                if (length <= 0)
                {
                    break;
                }
                fos.write (buf, 0, length);
            }

            sis.close ();
            fos.close ();

            m_log.debug ("Created file " + marker);

            // The time is set only after the output is closed, so no later write changes it. A
            // failure here only logs a warning, and the upload still counts as successful.
            if (new File (marker).setLastModified (fileTime))
            {
                m_log.debug ("Modified file time for " + marker);
            }
            else
            {
                m_log.warn ("Failed to modify file time for " + marker);
            }
        }
        catch (Exception a_ex)
        {
            m_log.error ("Failed to create file: " + marker + ", err: " + a_ex.toString());

            // Set error status for web client
            response.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Return blank page to the client
        return "blankJSP";
    }

    /**
     * With base "/db/temp/ABC", the path "/db/temp/ABC/a/b.txt" passes, while "/db/temp/ABCD/x"
     * and the base itself fail. Canonicalization resolves ".." and links before the prefix test.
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
