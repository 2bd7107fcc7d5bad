/*
 * Builds a small certificate hierarchy and writes it to disk: a self-signed CA certificate, plus a
 * sensor certificate and a server certificate that are both signed by that CA. The constructor
 * reads option/value pairs into the validity period and the output directory. run then creates the
 * key pairs and certificates in dependency order and writes three PEM files and three keystores.
 * The CA and server distinguished names get the local host name put in place of their placeholder
 * through HostNameParam.
 */
package com.zenrivio.epo.core.client;

import com.zenrivio.epo.core.util.CertUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.io.FileWriter;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class CreateCertClient
{
    //====================
    // distinguished names
    //====================
    public static final String DN_CA     = "CN=ePO_{ServerName}CA, OU=ePO, O=McAfee";
    /**
     * Has no placeholder, so it is used as-is without substitution.
     */
    public static final String DN_SENSOR = "CN=RogueSystemSensor, OU=ePO, O=McAfee";
    public static final String DN_SERVER = "CN={ServerName}, OU=ePO, O=McAfee";
    
    
    //=======================
    // main routine / helpers
    //=======================
    public static void main(String args[]) throws Exception
    {
        (new CreateCertClient(args)).run();
    }
    
    public CreateCertClient(String args[]) throws Exception
    {
        for (int xx = 0; xx < args.length; ++xx)
        {
            // Interned so that the == comparisons against string literals below match equal text,
            // since literals are interned too.
            String arg = args[xx].intern();
            // Each option takes the following argument as its value. For example, "--dir out
            // --validity 365" reads pairs at indexes 0/1 and 2/3. A trailing option with no value
            // prints usage and exits.
            ++xx;
            if (xx >= args.length) showUsageAndExit();
            String value = args[xx];
            
            if (arg == "--validity")
            {
                // A non-numeric value throws NumberFormatException, which propagates out of main.
                m_validityInDays = Integer.parseInt(value);
            }
            
            else if (arg == "--dir")
            {
                m_keystoreDir = value;
            }
            
            else
            {
                showUsageAndExit();
            }
        }
    }

    public static final String getDN_CA()
    {
        return StringUtil.substitute(DN_CA, new HostNameParam());
    }
    
    public static final String getDN_Server()
    {
        return StringUtil.substitute(DN_SERVER, new HostNameParam());
    }
    
    private static class HostNameParam implements StringUtil.Map
    {
        /**
         * The key is ignored, so every placeholder in the template becomes the local host name. If
         * the lookup throws, the fixed fallback name is used instead.
         */
        public String get(String key)
        {
            try{
                return InetAddress.getLocalHost().getHostName();
            }catch(Exception e){
                // whatever, return the default
                return "ePOServer";
            }
        }
    }
    
    public void run() throws Exception
    {
        // The CA key pair and certificate come first because both later certificates are signed
        // with them.
        String dn_CA = getDN_CA();
        
        // generate root key pair
        KeyPair caKeyPair = CertUtil.generateKeyPair();
        
        // generate root cert
        X509Certificate caCert = 
            CertUtil.generateSelfSignedCert(dn_CA, caKeyPair, m_validityInDays);
        
        // pre-generate sensor key pair
        KeyPair sensorKeyPair = CertUtil.generateKeyPair();
        
        // pre-generate signed sensor cert
        X509Certificate sensorCert = 
            CertUtil.generateSignedCert(DN_SENSOR, sensorKeyPair, 
                caKeyPair, caCert, m_validityInDays);
        
        // generate eposerver key pair
        String dn_Server = getDN_Server();
        KeyPair serverKeyPair = CertUtil.generateKeyPair();
        
        // generate signed server cert
        X509Certificate serverCert = 
            CertUtil.generateSignedCert(dn_Server, serverKeyPair, 
                caKeyPair, caCert, m_validityInDays);

        

        // Each writer is opened with append set to false, so any existing file of the same name is
        // replaced.
        FileWriter writer;
        
        // write root.pem
        writer = new FileWriter(m_keystoreDir + "/root.pem", false);
        writer.write(CertUtil.makePEM(caCert));
        writer.close();
        
        // write sensor.pem
        writer = new FileWriter(m_keystoreDir + "/sensor.pem", false);
        writer.write(CertUtil.makePEM(sensorCert));
        writer.close();
        
        // write key.pem (for sensor)
        writer = new FileWriter(m_keystoreDir + "/key.pem", false);
        // key.pem holds the sensor's private key, matching sensor.pem above.
        writer.write(CertUtil.makePEM(sensorKeyPair.getPrivate()));
        writer.close();
        
        // write ca.keystore
        CertUtil.writeToKeystore(caCert, caKeyPair,
            new Certificate[]{caCert},
            m_keystoreDir + "/ca.keystore");
            
        // write server.keystore
        CertUtil.writeToKeystore(caCert, serverKeyPair, 
            new Certificate[]{serverCert, caCert},
            m_keystoreDir + "/server.keystore");
        
        // write sensor.keystore
        CertUtil.writeToKeystore(caCert, sensorKeyPair, 
            new Certificate[]{sensorCert, caCert},
            m_keystoreDir + "/sensor.keystore");
    }
    
    /**
     * Exits with status -1 after printing, so the constructor never continues with bad arguments.
     */
    private static void showUsageAndExit()
    {
        System.out.println("Usage: CreateCerts --dir <dir-name> --validity <validity-in-days>");
        System.out.println("  where:");
        System.out.println("    dir-name   : directory in which keystore and PEMs will be created. Default is cwd.");
        System.out.println("    validity   : How long the certs should remain valid, in days");
        System.exit(-1);
    }
    
    private static void fail(String msg)
    {
        System.out.println(msg);
        System.exit(-1);
    }
    
    //=======
    // fields
    //=======
    private int         m_validityInDays = 7300;
    /**
     * Output paths are built by appending "/name" to this directory, so the default writes to the
     * current directory.
     */
    private String      m_keystoreDir = ".";
}
