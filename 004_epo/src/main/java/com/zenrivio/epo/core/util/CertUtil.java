package com.zenrivio.epo.core.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Helper methods for making the key pairs, certificates, PEM files and
 * keystores that the server and the sensors use for SSL.
 *
 * Keys are 2048-bit RSA and certificates are signed with SHA256withRSA.
 * Keystores are JKS files protected with "changeit", holding the key
 * under the alias "key" and the CA certificate as a trusted entry under
 * the alias "ca". Those are Tomcat's defaults for an SSL connector
 * (keystore type and password, first key in the file), so a keystore
 * made here serves both as its keystore and as its truststore.
 */
public class CertUtil
{
    /** the key algorithm and size of every key pair made here */
    private static final String KEY_ALGORITHM = "RSA";
    private static final int    KEY_SIZE = 2048;

    /** the signature algorithm of every certificate made here */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /** the keystore type, password and entry names used by writeToKeystore */
    private static final String KEYSTORE_TYPE = "JKS";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String KEY_ALIAS = "key";
    private static final String CA_ALIAS = "ca";

    private static final long   MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private static final SecureRandom m_random = new SecureRandom();

    /**
     * Generates a new RSA key pair.
     *
     * @return a 2048-bit RSA key pair
     */
    public static final KeyPair generateKeyPair() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        gen.initialize(KEY_SIZE, m_random);
        return gen.generateKeyPair();
    }

    /**
     * Generates a self-signed CA certificate, which may sign the
     * certificates made by generateSignedCert.
     *
     * @param dn  the subject (and issuer) name, e.g. "CN=x, OU=y, O=z"
     * @param keyPair  the CA key pair; the certificate is signed with its private key
     * @param days  how long the certificate is valid, from now
     * @return the CA certificate
     */
    public static final X509Certificate generateSelfSignedCert(String dn,
        KeyPair keyPair, int days) throws Exception
    {
        Date notBefore = new Date();
        Date notAfter = new Date(notBefore.getTime() + days * MILLIS_PER_DAY);
        X500Principal name = new X500Principal(dn);
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();

        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            name, newSerialNumber(), notBefore, notAfter, name, keyPair.getPublic());
        builder.addExtension(Extension.basicConstraints, true,
            new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true,
            new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        builder.addExtension(Extension.subjectKeyIdentifier, false,
            extUtils.createSubjectKeyIdentifier(keyPair.getPublic()));

        return sign(builder, keyPair.getPrivate());
    }

    /**
     * Generates a certificate for the subject key pair, signed by the CA.
     * The certificate may be used by either end of an SSL connection.
     *
     * @param dn  the subject name, e.g. "CN=x, OU=y, O=z"
     * @param subjectKeyPair  the key pair the certificate is for
     * @param caKeyPair  the CA key pair; the certificate is signed with its private key
     * @param caCert  the CA certificate, which names the issuer
     * @param days  how long the certificate is valid, from now
     * @return the signed certificate
     */
    public static final X509Certificate generateSignedCert(String dn,
        KeyPair subjectKeyPair, KeyPair caKeyPair, X509Certificate caCert,
        int days) throws Exception
    {
        Date notBefore = new Date();
        Date notAfter = new Date(notBefore.getTime() + days * MILLIS_PER_DAY);
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();

        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            caCert, newSerialNumber(), notBefore, notAfter,
            new X500Principal(dn), subjectKeyPair.getPublic());
        builder.addExtension(Extension.basicConstraints, true,
            new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
            new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false,
            new ExtendedKeyUsage(new KeyPurposeId[] {
                KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth }));
        builder.addExtension(Extension.subjectKeyIdentifier, false,
            extUtils.createSubjectKeyIdentifier(subjectKeyPair.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false,
            extUtils.createAuthorityKeyIdentifier(caCert));

        return sign(builder, caKeyPair.getPrivate());
    }

    /**
     * Returns the certificate in PEM form ("-----BEGIN CERTIFICATE-----").
     */
    public static final String makePEM(X509Certificate cert) throws Exception
    {
        return toPEM(cert);
    }

    /**
     * Returns the private key in the PEM form OpenSSL reads
     * ("-----BEGIN RSA PRIVATE KEY-----"), unencrypted.
     */
    public static final String makePEM(PrivateKey key) throws Exception
    {
        return toPEM(key);
    }

    /**
     * Writes a keystore holding the key pair's private key with its
     * certificate chain, and the CA certificate as a trusted entry.
     * An existing file is overwritten.
     *
     * @param caCert  the CA certificate to trust
     * @param keyPair  the key pair whose private key is stored
     * @param chain  the certificate chain of the key, its own certificate first
     * @param fileName  the keystore file to write
     */
    public static final void writeToKeystore(X509Certificate caCert,
        KeyPair keyPair, Certificate[] chain, String fileName) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
        ks.load(null, null);
        ks.setKeyEntry(KEY_ALIAS, keyPair.getPrivate(), KEYSTORE_PASSWORD, chain);
        ks.setCertificateEntry(CA_ALIAS, caCert);

        OutputStream out = new FileOutputStream(fileName);
        try
        {
            ks.store(out, KEYSTORE_PASSWORD);
        }
        finally
        {
            out.close();
        }
    }

    //=================
    // private helpers
    //=================
    /** signs the certificate being built with the given key */
    private static X509Certificate sign(X509v3CertificateBuilder builder,
        PrivateKey key) throws Exception
    {
        ContentSigner signer =
            new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(key);
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    }

    /** a random positive serial number, so two certificates never share one */
    private static BigInteger newSerialNumber()
    {
        return new BigInteger(64, m_random).add(BigInteger.ONE);
    }

    /** writes a certificate or key in PEM form */
    private static String toPEM(Object obj) throws IOException
    {
        StringWriter str = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(str);
        writer.writeObject(obj);
        writer.close();
        return str.toString();
    }
}
