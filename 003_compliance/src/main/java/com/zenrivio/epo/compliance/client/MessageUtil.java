package com.zenrivio.epo.compliance.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Client side of the sensor protocol for the test clients: posts sensor messages to the server
 * and sets up SSL with a keystore that holds the sensor's key and the certificates it trusts.
 */
public class MessageUtil
{
    /**
     * Posts one sensor message and waits for the reply.
     *
     * @param msg   the message, in its XML form
     * @param url   the server's sensor URL, e.g. http://localhost:8080/compliance/engine
     * @throws Exception if the message cannot be sent or the server does not answer 200
     */
    public static void sendEvent(String msg, URL url) throws Exception
    {
        com.zenrivio.epo.core.client.MessageUtil.send(url, "text/xml", msg.getBytes("UTF-8"));
    }

    /**
     * Makes the HTTPS connections of this process use the given keystore, both for the client
     * key they present and for the server certificates they trust.
     *
     * @param keystoreFileName  the keystore file
     * @param keystorePasswd    its password
     * @throws Exception if the keystore cannot be read
     */
    public static void initSSL(String keystoreFileName, String keystorePasswd) throws Exception
    {
        SSLContext ctx = createSSLContext(keystoreFileName, keystorePasswd);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /**
     * Creates an SSL context whose keys and trusted certificates come from a keystore.
     *
     * @param keystoreFileName  the keystore file
     * @param keystorePasswd    its password, also the password of its keys
     * @return the context
     * @throws Exception if the keystore cannot be read
     */
    public static SSLContext createSSLContext(String keystoreFileName, String keystorePasswd)
        throws Exception
    {
        char[] password = keystorePasswd.toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(keystoreFileName);
        try
        {
            ks.load(in, password);
        }
        finally
        {
            in.close();
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        TrustManagerFactory tmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }
}
