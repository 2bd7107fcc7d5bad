package com.zenrivio.epo.compliance.servlet;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.compliance.message.TestData;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.server.TestComplianceServer;
import com.zenrivio.epo.core.client.CreateCertClient;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * The sensor end-point (/engine): only posts carrying the sensor's client certificate, as the
 * core's CreateCertClient makes it, are read; a message that is not a sensor message gets 500; a
 * sensor message is stored and the reply tells the sensor whether to stay active.
 */
public class MainServletTest extends TestCase
{
    public MainServletTest(String name)
    {
        super(name);
    }

    /** The sensor's certificate and the CA's, from the PEM files CreateCertClient writes. */
    private static X509Certificate m_sensorCert = null;
    private static X509Certificate m_caCert = null;

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
        if (m_sensorCert == null)
        {
            File dir = Files.createTempDirectory("certs").toFile();
            new CreateCertClient(new String[] { "--dir", dir.getPath(), "--validity", "1" }).run();
            m_sensorCert = readPEM(new File(dir, "sensor.pem"));
            m_caCert = readPEM(new File(dir, "root.pem"));
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
            dir.delete();
        }
    }

    /**
     * Without a client certificate, or with one of another subject, a post gets 401.
     */
    public void testUntrusted() throws Exception
    {
        String msg = TestData.createTestMessages(1, 1, 1, 1, 205)[0];
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, post(null, msg).getStatus());
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, post(m_caCert, msg).getStatus());
        assertNull(TestDbServer.queryOne(Server.getDb(), "select NetworkID from Networks where NetworkAddress = '10.0.205.0'",
                                                 new Object[0]));
    }

    /**
     * With the sensor's certificate, a body that is not XML or not a sensor message gets 500.
     */
    public void testMalformed() throws Exception
    {
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, post(m_sensorCert, "not a message").getStatus());
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, post(m_sensorCert, "<Other/>").getStatus());
    }

    /**
     * With the sensor's certificate a message is stored; while the active-sensor limit is off the
     * reply asks the sensor to go on.
     */
    public void testMessage() throws Exception
    {
        HeaderResponse response = post(m_sensorCert, TestData.createTestMessages(1, 2, 1, 1, 206)[0]);
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertEquals("yes", response.m_headers.get("ContinueOperation"));
        assertEquals("2", TestDbServer.queryOne(Server.getDb(), "select count(*) from Hosts H join Networks N on "
                          + "H.NetworkID = N.NetworkID where N.NetworkAddress = '10.0.206.0'", new Object[0]));
    }

    /**
     * Posts a body to a MainServlet, with the client certificate Tomcat would have read.
     */
    private static HeaderResponse post(X509Certificate clientCert, String body) throws Exception
    {
        BodyRequest request = new BodyRequest(body.getBytes("UTF-8"));
        if (clientCert != null)
        {
            request.setAttribute("javax.servlet.request.X509Certificate", new X509Certificate[] { clientCert });
        }
        HeaderResponse response = new HeaderResponse();
        new MainServlet().doPost(request, response);
        return response;
    }

    private static X509Certificate readPEM(File file) throws Exception
    {
        InputStream in = new FileInputStream(file);
        try
        {
            return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * A request whose body is given.
     */
    private static class BodyRequest extends MockRequest
    {
        private final ByteArrayInputStream m_body;

        BodyRequest(byte[] body)
        {
            m_body = new ByteArrayInputStream(body);
        }

        public ServletInputStream getInputStream()
        {
            return new ServletInputStream()
            {
                public int read()
                {
                    return m_body.read();
                }

                public boolean isFinished()
                {
                    return m_body.available() == 0;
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

    /**
     * A response that keeps its headers.
     */
    private static class HeaderResponse extends MockResponse
    {
        final Map m_headers = new HashMap();

        public void addHeader(String name, String value)
        {
            m_headers.put(name, value);
        }
    }
}
