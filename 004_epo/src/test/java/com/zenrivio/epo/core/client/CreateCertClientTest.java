package com.zenrivio.epo.core.client;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import junit.framework.TestCase;

/**
 * The certificates and keystores that the server and the sensors use for SSL.
 */
public class CreateCertClientTest extends TestCase
{
    public CreateCertClientTest(String name)
    {
        super(name);
    }

    /**
     * The sensor's and the server's keystores load, hold their key and a chain signed by the CA,
     * and the sensor certificate names the sensor as the server expects it.
     */
    public void testKeystores() throws Exception
    {
        File dir = Files.createTempDirectory("certs").toFile();
        CreateCertClient.main(new String[] { "--dir", dir.getPath(), "--validity", "30" });

        X509Certificate ca = null;
        String[] names = { "ca", "server", "sensor" };
        for (int ii = 0; ii < names.length; ++ii)
        {
            KeyStore ks = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream(new File(dir, names[ii] + ".keystore"));
            ks.load(in, "changeit".toCharArray());
            in.close();
            String alias = (String) java.util.Collections.list(ks.aliases()).stream()
                .filter(a -> { try { return ks.isKeyEntry((String) a); } catch (Exception e) { return false; } })
                .findFirst().get();
            assertNotNull(ks.getKey(alias, "changeit".toCharArray()));
            java.security.cert.Certificate[] chain = ks.getCertificateChain(alias);
            if (ca == null)
            {
                ca = (X509Certificate) chain[0];
            }
            chain[0].verify(ca.getPublicKey());
            if (names[ii].equals("sensor"))
            {
                assertEquals(CreateCertClient.DN_SENSOR, ((X509Certificate) chain[0]).getSubjectDN().getName());
            }
        }
        assertTrue(new File(dir, "key.pem").length() > 0);
    }
}
