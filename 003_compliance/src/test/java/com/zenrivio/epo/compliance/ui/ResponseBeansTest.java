package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import junit.framework.TestCase;

/**
 * The automatic responses' actions: adding one with a condition and actions, changing it,
 * enabling, disabling, deleting, the running order, running it now, and the export to a file that
 * imports back into the same rows.
 */
public class ResponseBeansTest extends TestCase
{
    public ResponseBeansTest(String name)
    {
        super(name);
    }

    private MockRequest m_session;
    private String m_contact;

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
        TestDbServer.update(Server.getDb(), "insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')",
                           new Object[0]);
        m_contact = TestDbServer.queryOne(Server.getDb(), "select ContactId from Contact", new Object[0]);
        Server.reloadConfiguration();
        m_session = UiTestSetup.adminRequest();
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    /**
     * Adds a response the way the page sends it: new rogue machines of 10.0.1.1 to 10.0.1.100 are
     * made exceptions and reported by e-mail.
     *
     * @return its id
     */
    private String addResponse(String name) throws Exception
    {
        UiTestSetup.run(new DisplayAddResponseBean(), UiTestSetup.next(m_session, new String[0]));
        String next = UiTestSetup.run(new AddResponseBean(), UiTestSetup.next(m_session, new String[] {
            "responseName", name, "responseEnabled", "on", "responseEvent", "evt_1", "conditionMasterLogicOp", "and",
            "conditionType:0", "ipInRange", "conditionProp:0", "IpAddress",
            "conditionParam0:0", "10", "conditionParam0:1", "0", "conditionParam0:2", "1", "conditionParam0:3", "1",
            "conditionParam0:4", "10", "conditionParam0:5", "0", "conditionParam0:6", "1", "conditionParam0:7", "100",
            "actionType:0", "except_-1",
            "actionType:1", "smtp_-1", "actionParam1:1", m_contact, "actionParam1:2", "Rogue {IpAddress}",
            "actionParam1:3", "Seen at {LastDetectTime}" }));
        assertEquals("displayresponselist.do", next);
        return TestDbServer.queryOne(Server.getDb(), "select ResponseID from Responses where Name=?", new Object[] { name });
    }

    public void testAddEditUpdate() throws Exception
    {
        String id = addResponse("Lab machines");
        assertTrue(TestDbServer.queryOne(Server.getDb(), "select Condition from Responses where ResponseID=?", new Object[] { id })
                   .indexOf("( ipInRange IpAddress \"10.0.1.1\" \"10.0.1.100\" )") > 0);
        assertEquals(2, UiTestSetup.count("select count(*) from Actions where ResponseID=" + id));

        MockRequest edit = UiTestSetup.next(m_session, new String[] { "parameter_", id });
        assertEquals("displayaddresponse.do", UiTestSetup.run(new DisplayEditResponseBean(), edit));
        assertEquals("updateresponse.do", edit.getAttribute("parameter_"));
        assertEquals("evt_1", edit.getAttribute("responseEvent"));
        assertTrue(((String) edit.getAttribute("responseActionParams")).indexOf("\"Rogue {IpAddress}\"") > 0);

        assertEquals("displayresponselist.do", UiTestSetup.run(new UpdateResponseBean(), UiTestSetup.next(m_session,
            new String[] { "responseId", id, "responseName", "Lab machines", "responseEvent", "evt_2",
                           "conditionMasterLogicOp", "or", "actionType:0", "markforaction_-1" })));
        assertEquals("2", TestDbServer.queryOne(Server.getDb(), "select EventType from Responses where ResponseID=?", new Object[] { id }));
        assertEquals("markforaction", TestDbServer.queryOne(Server.getDb(), "select Type from Actions where ResponseID=?", new Object[] { id }));
        assertEquals(0, UiTestSetup.count("select count(*) from Responses where Enabled=1"));
    }

    public void testEnableDisableDelete() throws Exception
    {
        String id = addResponse("Lab machines");
        UiTestSetup.run(new ManageAutoResponseBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + id, "on", "responseEnabled", "disable" }));
        assertEquals(0, UiTestSetup.count("select count(*) from Responses where Enabled=1"));
        UiTestSetup.run(new ManageAutoResponseBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + id, "on", "responseEnabled", "enable" }));
        assertEquals(1, UiTestSetup.count("select count(*) from Responses where Enabled=1"));
        UiTestSetup.run(new ManageAutoResponseBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + id, "on", "responseEnabled", "delete" }));
        assertEquals(0, UiTestSetup.count("select count(*) from Responses"));
        assertEquals(0, UiTestSetup.count("select count(*) from ActionSettings"));
    }

    /**
     * Moving up swaps a response with the one before it; the first cannot move further up; moving
     * two down keeps their order.
     */
    public void testReorder() throws Exception
    {
        String a = addResponse("A");
        String b = addResponse("B");
        String c = addResponse("C");
        UiTestSetup.run(new ReorderResponsesBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + c, "on", "responseEnabled", "moveUp" }));
        assertEquals("A,C,B", order());
        UiTestSetup.run(new ReorderResponsesBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + a, "on", "responseEnabled", "moveUp" }));
        assertEquals("A,C,B", order());
        UiTestSetup.run(new ReorderResponsesBean(), UiTestSetup.next(m_session,
            new String[] { "respid_" + a, "on", "respid_" + c, "on", "responseEnabled", "moveDown" }));
        assertEquals("B,A,C", order());
        assertEquals("actiontaken.jsp", UiTestSetup.run(new ReorderResponsesBean(),
            UiTestSetup.next(m_session, new String[] { "responseEnabled", "moveUp" })));
        assertEquals(b, TestDbServer.queryOne(Server.getDb(), "select ResponseID from Responses where ResponseOrder="
            + "(select min(ResponseOrder) from Responses)", new Object[0]));
    }

    private String order() throws Exception
    {
        String[] names = { "A", "B", "C" };
        String[] ordered = new String[3];
        for (int i = 0; i < names.length; i++)
        {
            int before = UiTestSetup.count("select count(*) from Responses where ResponseOrder < (select ResponseOrder"
                + " from Responses where Name='" + names[i] + "')");
            ordered[before] = names[i];
        }
        return ordered[0] + "," + ordered[1] + "," + ordered[2];
    }

    /**
     * Running now queues the actions for the machines the condition finds.
     */
    public void testRunNow() throws Exception
    {
        String id = addResponse("Lab machines");
        UiTestSetup.addHost("00e000000001", "10.0.1.5", "HOSTA", null);
        UiTestSetup.addHost("00e000000002", "10.0.1.200", "HOSTB", null);
        TestDbServer.update(Server.getDb(), "update Configuration set EmailServer='127.0.0.1'", new Object[0]);
        Server.reloadConfiguration();
        assertEquals("displayactionlist.do", UiTestSetup.run(new ResponseRunNowBean(),
            UiTestSetup.next(m_session, new String[] { "respid_" + id, "on" })));
        assertEquals(1, UiTestSetup.waitForCount("select count(*) from Hosts where Exception=1", 1));
        assertEquals(2, UiTestSetup.waitForCount("select count(*) from ActionStatus", 2));
        assertEquals("HOSTA", TestDbServer.queryOne(Server.getDb(), "select NetbiosName from Hosts where Exception=1", new Object[0]));
    }

    /**
     * The exported file holds the responses; deleted, they come back from it as they were.
     */
    public void testExportImport() throws Exception
    {
        addResponse("Lab machines");
        String rows = "select r.Name, r.Enabled, r.Condition, r.EventType, a.Type, s.Name, s.Value from Responses r"
            + " join Actions a on a.ResponseID=r.ResponseID left join ActionSettings s on s.ActionId=a.ActionID";
        String before = table(rows);

        DownloadResponse download = new DownloadResponse();
        assertEquals("displayuiconfig.do", UiTestSetup.run(new ExportResponseBean(), UiTestSetup.next(m_session, new String[0]), download));
        assertEquals("application/octet-stream", download.m_type);
        byte[] file = download.m_out.toByteArray();
        assertTrue(file.length > 0);

        TestDbServer.update(Server.getDb(), "delete from ActionSettings", new Object[0]);
        TestDbServer.update(Server.getDb(), "delete from Actions", new Object[0]);
        TestDbServer.update(Server.getDb(), "delete from Responses", new Object[0]);
        MockRequest upload = new UploadRequest(UiTestSetup.next(m_session, new String[0]), "importResponseFile", file);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new ImportResponseBean(), upload));
        assertEquals("displayresponselist.do", upload.getAttribute("returnaction"));
        assertEquals(before, table(rows));
    }

    /** @return the rows of a query, sorted, one per line */
    private static String table(String sql) throws Exception
    {
        List rows = new ArrayList();
        Connection con = Server.getDb().getConnection();
        try
        {
            ResultSet rs = con.createStatement().executeQuery(sql);
            while (rs.next())
            {
                StringBuffer row = new StringBuffer();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    row.append(rs.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
            rs.close();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        Collections.sort(rows);
        return rows.toString();
    }

    /**
     * A response that keeps a download: its type, headers ignored, and the bytes written.
     */
    static class DownloadResponse extends MockResponse
    {
        String m_type = null;
        final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

        public void setContentType(String type)
        {
            m_type = type;
        }

        public void setHeader(String name, String value)
        {
        }

        public void reset()
        {
        }

        public void flushBuffer()
        {
        }

        public ServletOutputStream getOutputStream()
        {
            return new ServletOutputStream()
            {
                public void write(int b)
                {
                    m_out.write(b);
                }

                public boolean isReady()
                {
                    return true;
                }

                public void setWriteListener(WriteListener listener)
                {
                }
            };
        }
    }

    /**
     * A request of a form with one uploaded file (multipart/form-data), in the session of another.
     */
    static class UploadRequest extends MockRequest
    {
        private static final String BOUNDARY = "----------------upload16";
        private final byte[] m_body;

        UploadRequest(MockRequest session, String field, byte[] file) throws Exception
        {
            super(session);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field
                        + "\"; filename=\"upload.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(file);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            m_body = body.toByteArray();
            setAttribute("ISLOCAL", session.getAttribute("ISLOCAL"));
        }

        public String getContentType()
        {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        public ServletInputStream getInputStream()
        {
            final ByteArrayInputStream in = new ByteArrayInputStream(m_body);
            return new ServletInputStream()
            {
                public int read()
                {
                    return in.read();
                }

                public boolean isFinished()
                {
                    return in.available() == 0;
                }

                public boolean isReady()
                {
                    return true;
                }

                public void setReadListener(ReadListener listener)
                {
                }
            };
        }
    }
}
