package com.zenrivio.epo.webui.uploader.action;

import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.webui.util.BodyRequest;
import com.zenrivio.epo.webui.util.TestConsole;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * The uploader as the core's AtlasSSLClient and the console drive it: beginupload.do,
 * uploadfile.do, formuploadfile.do, deletefile.do, deletedirectory.do and endupload.do, in one
 * session, through <epo.db.dir>/temp/<transID>.
 */
public class UploaderTest extends TestCase
{
    private BodyRequest m_session;

    public UploaderTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestConsole.start();
        m_session = new BodyRequest();
        m_session.getSession(true);
    }

    /**
     * Uploaded files (raw with their time, or from a form) and delete marks land in the target
     * folder when the upload ends: a file there is replaced, marked files and folders are
     * deleted, and the temporary folder and the session's transaction go.
     */
    public void testUploadLandsInTarget() throws Exception
    {
        File target = new File(TestConsole.dbDir(), "UploaderTest");
        new File(target, "Up").mkdirs();
        new File(target, "OldDir").mkdirs();
        Files.write(new File(target, "Up/old.txt").toPath(), "old".getBytes("UTF-8"));
        Files.write(new File(target, "OldDir/f.txt").toPath(), "f".getBytes("UTF-8"));
        Files.write(new File(target, "form.txt").toPath(), "previous".getBytes("UTF-8"));

        assertEquals(HttpServletResponse.SC_OK, run(new BeginUploadAction(), request()));
        String transID = (String) m_session.getSession().getAttribute("transID");
        File temp = new File(TestConsole.dbDir(), "temp/" + transID);
        assertTrue(temp.getPath(), temp.isDirectory());

        BodyRequest request = request();
        request.setHeader("filename", "Up\\a.txt");
        request.setHeader("filetime", "1000000000000");
        request.setBody("hello".getBytes("UTF-8"), "application/octet-stream");
        assertEquals(HttpServletResponse.SC_OK, run(new UploadFileAction(), request));

        request = request();
        request.setHeader("filename", "../../evil.txt");
        request.setHeader("filetime", "1000000000000");
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, run(new UploadFileAction(), request));
        assertFalse(new File(TestConsole.dbDir(), "evil.txt").exists());

        request = request();
        String form = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\docs\\form.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nfrom the form\r\n--XyZ--\r\n";
        request.setBody(form.getBytes("UTF-8"), "multipart/form-data; boundary=XyZ");
        assertEquals(HttpServletResponse.SC_OK, run(new FormUploadFileAction(), request));

        request = request();
        request.setHeader("filename", "Up/old.txt");
        assertEquals(HttpServletResponse.SC_OK, run(new DeleteFileAction(), request));
        request = request();
        request.setHeader("filename", "OldDir");
        assertEquals(HttpServletResponse.SC_OK, run(new DeleteDirectoryAction(), request));

        request = request();
        request.setHeader("targetdir", "UploaderTest");
        assertEquals(HttpServletResponse.SC_OK, run(new EndUploadAction(), request));

        File uploaded = new File(target, "Up/a.txt");
        assertEquals("hello", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
        assertEquals(1000000000000L, uploaded.lastModified());
        assertEquals("from the form", new String(Files.readAllBytes(new File(target, "form.txt").toPath()), "UTF-8"));
        assertFalse(new File(target, "Up/old.txt").exists());
        assertFalse(new File(target, "OldDir").exists());
        assertEquals(2, target.list().length);
        assertEquals(1, new File(target, "Up").list().length);
        assertFalse(temp.exists());
        assertNull(m_session.getSession().getAttribute("transID"));

        try
        {
            run(new UploadFileAction(), request());
            fail("upload outside a transaction");
        }
        catch (MissingParameterException e)
        {
        }
    }

    /**
     * Nothing lands outside: a form file name with ..\ parts after a / stays in the upload's
     * folder, and a target folder outside <epo.db.dir> gets 500, and nothing is moved there.
     */
    public void testNothingLandsOutside() throws Exception
    {
        assertEquals(HttpServletResponse.SC_OK, run(new BeginUploadAction(), request()));
        BodyRequest request = request();
        String form = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a/..\\..\\evil.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nform\r\n--XyZ--\r\n";
        request.setBody(form.getBytes("UTF-8"), "multipart/form-data; boundary=XyZ");
        assertEquals(HttpServletResponse.SC_OK, run(new FormUploadFileAction(), request));
        String transID = (String) m_session.getSession().getAttribute("transID");
        assertTrue(new File(TestConsole.dbDir(), "temp/" + transID + "/evil.txt").exists());
        assertFalse(new File(TestConsole.dbDir(), "evil.txt").exists());

        request = request();
        request.setHeader("filename", "x.txt");
        request.setHeader("filetime", "1000000000000");
        request.setBody("x".getBytes("UTF-8"), "application/octet-stream");
        assertEquals(HttpServletResponse.SC_OK, run(new UploadFileAction(), request));

        request = request();
        request.setHeader("targetdir", "../UploaderOutside");
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, run(new EndUploadAction(), request));
        assertFalse(new File(TestConsole.dbDir().getParentFile(), "UploaderOutside").exists());
    }

    private BodyRequest request()
    {
        return new BodyRequest(m_session);
    }

    private static int run(ActionBean action, BodyRequest request) throws Exception
    {
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", action.execute(request, response));
        return response.getStatus();
    }
}
