/*
 * Ends an upload session. It takes the transaction ID, removes it from the HTTP session, and moves
 * everything in the temp directory created by BeginUploadAction into a target directory under the
 * database directory. The target comes from the "targetdir" header, with the ID appended when
 * "include-transid" is true. moveAllFiles walks the temp tree, turns ".delete" markers left by the
 * delete actions into deletions on the target, backs up overwritten files under a GMT timestamp
 * name and retries renames that fail. Any failure answers with an empty 500 response.
 */
package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.FileUtil;
import com.zenrivio.epo.webui.server.Server;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class is used to clean up after upload session.  The temporary
 * directory is moved to target destination.
 */
public class EndUploadAction
    extends ActionBeanBase
    implements AuthorizedAction {
    private static final Logger m_log = Logger.getLogger(EndUploadAction.class.getName());
    /**
     * A fourteen-digit GMT stamp used as the backup suffix in moveAllFiles, so two backups made in
     * the same second get the same name.
     */
    private static final String TIME_STAMP_DATE_FORMAT = "yyyyMMddHHmmss";

    public boolean isAuthorized(EpoUser a_user)
            throws Exception {
        return a_user.isGlobalAdmin() || a_user.isSSPIUser();
    }

    public String validate(HttpServletRequest request)
            throws Exception {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String transID = SessionUtil.getSessionAttribute(request, "transID").toString();
        // The ID is removed before any work is done, so it is consumed even if the move fails.
        // Further uploads need a new BeginUploadAction.
        SessionUtil.removeSessionAttribute(request, "transID");

        m_log.debug("Execute end upload session, transID=" + transID);
        String tempDirStr = EpoCore.getEpoDb().getEPODBDir() + "/temp" + "/" + transID;
        String targetDirStr = request.getHeader("targetdir");
        if (targetDirStr == null) {
            targetDirStr = "";
        }

        // A leading slash or backslash already serves as a separator, so the header is appended
        // directly; otherwise one is inserted. With DB dir "/epo/db", both "\\pkg\\x" and "pkg/x"
        // end as "/epo/db/pkg/x" after the replace below. A missing or empty header targets
        // "/epo/db/" itself.
        if (targetDirStr.startsWith("/") || targetDirStr.startsWith("\\")) {
            targetDirStr = EpoCore.getEpoDb().getEPODBDir() + targetDirStr;
        } else {
            targetDirStr = EpoCore.getEpoDb().getEPODBDir() + "/" + targetDirStr;
        }

        targetDirStr = targetDirStr.replace('\\', '/');

        String include_uidStr = request.getHeader("include-transid");
        if (include_uidStr == null) {
            include_uidStr = "";
        }

        // Boolean.valueOf is true only for "true" in any letter case. A missing header, mapped to
        // "", or any other value keeps the plain target.
        boolean include_uid = Boolean.valueOf(include_uidStr).booleanValue();
        if (include_uid) {
            targetDirStr = targetDirStr + "/" + transID;
        }

        try {
            File tempDir = new File(tempDirStr);
            File targetDir = new File(targetDirStr);
            File dbDir = new File(String.valueOf(EpoCore.getEpoDb().getEPODBDir()));
            // Unlike the upload actions' strictly-inside check, the target may equal the database
            // directory, since an empty "targetdir" resolves to it. A header such as "../x" fails
            // here and becomes a 500 in the catch.
            if (!isWithinOrEqualDirectory(dbDir, targetDir)) {
                throw new IOException("Target directory is outside the database directory: " + targetDirStr);
            }
            targetDir.mkdirs();

            m_log.debug("Moving directory " + tempDirStr + " to " + targetDirStr);
            if (tempDir.exists()) {
                // Move contents of the temp dir to the target dir.
                if (moveAllFiles(tempDir, targetDir)) {
                    m_log.debug("Moved directory " + tempDirStr + " to " + targetDirStr);
                } else {
                    // The loop stops at the first entry it cannot handle. Entries processed before
                    // it are already in the target; the rest stay in temp and are discarded along
                    // with it by the deleteTree call below.
                    m_log.error("Failed to move directory " + tempDirStr + " to " + targetDirStr);

                    // Set error status for web client
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                    // Force the page to be empty.
                    response.getWriter().close();
                }

                // Delete the temp directory
                if (FileUtil.deleteTree(tempDir)) {
                    m_log.debug("Deleted directory " + tempDirStr);
                } else {
                    m_log.warn("Failed to delete directory " + tempDirStr);
                }
            } else {
                // A missing temp directory is answered as a failure even though nothing on the
                // target was changed.
                m_log.debug("Src directory " + tempDirStr + " does not exist");

                // Set error status for web client
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                // Force the page to be empty.
                response.getWriter().close();
            }
        } catch (Exception a_ex) {
            m_log.error("Failed to move directory " + tempDirStr + " to " + targetDirStr);
            m_log.error("err: " + a_ex.toString());

            // Set error status for web client
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            // Force the page to be empty.
            response.getWriter().close();
        }

        // Return blank page to the client
        return "blankJSP";
    }

    /**
     * Accepts the base itself as well as anything below it. With base "/epo/db", both "/epo/db"
     * and "/epo/db/pkg" pass, while "/epo/dbx" and "/epo" fail. Canonical paths resolve ".." and
     * links first.
     */
    private static boolean isWithinOrEqualDirectory(File a_baseDir, File a_dir) throws IOException {
        String basePath = a_baseDir.getCanonicalPath();
        String dirPath = a_dir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return dirPath.equals(basePath) || dirPath.startsWith(prefix);
    }

    /**
     * Retrieve the time stamp with GMT time.
     *
     * @return Time stamp with GMT time
     */
    private static final String getTimeStamp() {
        Date date = new Date();
        TimeZone gmtTimeZone = TimeZone.getTimeZone ("GMT");
        DateFormat format = new SimpleDateFormat (TIME_STAMP_DATE_FORMAT);
        format.setTimeZone (gmtTimeZone);
        return format.format (date);
    }

    /**
     * Move the contents of the src Dir to the dest Dir.
     * Directories are moved recursively.  Entries ending with
     * ".delete" are deleted from the target instead.
     *
     * @param a_srcDir Source directory from which all files are moved
     * @param a_destDir Destination directory to which all files are moved
     * @return true if all files are moved, false otherwise
     */
    private boolean moveAllFiles(File a_srcDir, File a_destDir) {
        // retVal starts true, so an empty source, or one that is not a directory, counts as fully
        // moved. retVal also gates the loop: the first false ends work at this level and is
        // returned up through the recursive calls.
        boolean retVal = true;

        // File must be a directory
        if (a_srcDir.isDirectory()) {
            // Retrieve all files from this dir
            String[] infiles = a_srcDir.list();

            // Move each file individually until all files are moved or one fails
            for (int i = 0; i < infiles.length && retVal; i++) {
                File srcFile = new File(a_srcDir, infiles[i]);

                // Recursively move all files from this directory
                if (srcFile.isDirectory()) {
                    // Check to see if this is a folder that marked to be deleted
                    int pos = infiles[i].lastIndexOf('.');
                    // Only the last dot counts, so "a.b.delete" targets "a.b" while "x.delete.bak"
                    // is treated as an ordinary entry. A directory marker removes the whole target
                    // tree; if that target is absent, retVal stays true.
                    if (pos != -1 &&
                            infiles[i].substring(pos).compareTo(".delete") == 0) {
                        // Delete this directory from the target if it exists
                        File dstFile = new File(a_destDir, infiles[i].substring(0, pos));
                        if (dstFile.exists()) {
                            retVal = FileUtil.deleteTree(dstFile);
                            if (!retVal) {
                                m_log.error("Failed to delete directory " + dstFile.getAbsolutePath());
                            }
                        }
                    } else {
                        // Create this dir in our target dir if it does not exist
                        // then retrieve all files from this dir
                        File dstFile = new File(a_destDir, infiles[i]);
                        // An existing target directory is merged into rather than replaced, so
                        // files already in it that were not uploaded remain.
                        if (dstFile.exists()) {
                            retVal = true;
                        } else {
                            retVal = dstFile.mkdir();
                        }

                        if (retVal) {
                            retVal = moveAllFiles(srcFile, dstFile);
                        }
                    }
                } else if (srcFile.isFile()) {
                    // Check to see if this is a file that marked to be deleted
                    int pos = infiles[i].lastIndexOf('.');
                    // The same last-dot rule applies to files. The marker file itself is never
                    // moved to the target.
                    if (pos != -1 &&
                            infiles[i].substring(pos).compareTo(".delete") == 0) {
                        // Delete this file from the target if it exists
                        File dstFile = new File(a_destDir, infiles[i].substring(0, pos));
                        if (dstFile.exists()) {
                            // Try few times to delete the target file
                            for (int count = 3; count-- != 0; ) {
                                retVal = dstFile.delete();
                                if (!retVal) {
                                    m_log.error("Failed to delete file " + dstFile.getAbsolutePath());
                                    // Put this thread to sleep; sleeping time is in milliseconds.
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception a_e) {
                                        ;
                                    }
                                }

                                if (retVal == true) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // Move the src file to the destination, retrying until it has succeeded
                        File backupFile = null;
                        File dstFile = new File(a_destDir, infiles[i]);
                        if (dstFile.exists()) {
                            // Rename destination file with time stamp.
                            backupFile = new File(a_destDir, infiles[i] + "." + getTimeStamp());

                            // Remove any earlier backup with the same name.
                            if (backupFile.exists()) {
                                if (backupFile.delete() == false) {
                                    m_log.error("Failed to delete pre-existing backup file " + backupFile.getAbsolutePath());
                                }
                            }
                            retVal = dstFile.renameTo(backupFile);

                            if (!retVal) {
                                // Resort to deleting the target file.
                                for (int count = 3; count-- != 0; ) {
                                    retVal = dstFile.delete();
                                    if (retVal == false) {
                                        m_log.error("Failed to delete file " + dstFile.getAbsolutePath());
                                        // Put this thread to sleep; sleeping time is in milliseconds.
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception a_e) {
                                            ;
                                        }
                                    }

                                    if (retVal == true) {
                                        break;
                                    }
                                }
                            }
                        }
                        // The move is only attempted once the target name is free. If both the
                        // backup rename and every delete failed, retVal is false and the outer
                        // loop ends after this entry.
                        boolean loop = retVal;

                        if (loop) {
                            final int timeoutSeconds = 5 * 60;
                            final int retryWait = 5000; // 5 seconds;
                            // 5 * 60 s is 300 000 ms; divided by a 5 000 ms wait that gives 60
                            // attempts. A locked file can therefore hold the request for about
                            // five minutes.
                            int retryLimit = timeoutSeconds * 1000 / retryWait;
                            do {
                                retryLimit--;
                                retVal = srcFile.renameTo(dstFile);
                                if (retVal == false) {
                                    m_log.error("Failed to move file " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath() + ", retries remaining " + retryLimit);

                                    // Put this thread to sleep; sleeping time is in milliseconds.
                                    try {
                                        Thread.sleep(retryWait);
                                    } catch (Exception a_e) {
                                        // An interrupted sleep ends the retries at once, as does
                                        // the server shutdown flag below. Either way retVal stays
                                        // false.
                                        break;
                                    }

                                    if (Server.getShutdownFlag()) {
                                        m_log.error("Server shutting down, will not retry.");
                                        break;
                                    }
                                }
                                // retryLimit is decremented before each rename, so the logged
                                // count is the number of attempts left after this one, and the
                                // loop ends when it reaches 0.
                                loop = ((retVal == false) && (retryLimit > 0)) ? true : false;
                            } while (loop);
                            if (retVal == false) {
                                m_log.error("Failed to move file " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath() + ", giving up");
                            }
                        }

                        // Delete the backup file once the move has succeeded.
                        if (retVal && (backupFile != null) && backupFile.exists()) {
                            // After a successful move the backup is no longer needed. When the
                            // move failed, the backup stays beside the target under its timestamp
                            // name.
                            if (backupFile.delete() == false) {
                                m_log.error("Failed to delete file " + backupFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return retVal;

    }
}
