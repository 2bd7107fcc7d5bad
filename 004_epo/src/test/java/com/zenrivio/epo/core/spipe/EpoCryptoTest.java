package com.zenrivio.epo.core.spipe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import junit.framework.TestCase;

/**
 * Signs a spipe package with a key read from an EPO key file and reads it
 * back with the public key from the same file.
 */
public class EpoCryptoTest extends TestCase
{
    public EpoCryptoTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        m_keyFile = File.createTempFile("epokey", ".bin");
        writeKeyFile(m_keyFile);
        m_privKey = EpoCrypto.loadEpoPrivateKey(m_keyFile.getPath());
        m_pubKey = EpoCrypto.loadEpoPublicKey(m_keyFile.getPath());
    }

    protected void tearDown() throws Exception
    {
        m_keyFile.delete();
    }

    /**
     * A written package verifies with the public key and keeps its fields,
     * properties and files.
     */
    public void testSignedPackageRoundTrips() throws Exception
    {
        SpipePackage.BinaryFormat bin = makePackage().write(m_privKey);
        byte[] data = new byte[bin.getLength()];
        System.arraycopy(bin.getBytes(), 0, data, 0, data.length);

        SpipePackage pkg = new SpipePackage(data, m_pubKey);
        assertEquals(3, pkg.getVersion());
        assertEquals("{sender}", pkg.getSenderGUID());
        assertEquals("{package}", pkg.getPackageGUID());
        assertEquals(7, pkg.getPackageType());
        assertEquals("HOST1", pkg.getComputerName());
        assertEquals(2, pkg.getNumProperties());
        assertEquals("Lang", pkg.getPropertyName(1));
        assertEquals("0409", pkg.getPropertyValue(1));
        assertEquals(1, pkg.getNumFiles());
        assertEquals("dir/a.txt", pkg.getFile(0).getPath());
        assertEquals("hello", new String(pkg.getFile(0).getData(), "UTF8"));
    }

    /**
     * Changing any signed byte makes verification fail, though the package
     * still parses without a key.
     */
    public void testTamperedPackageFailsVerification() throws Exception
    {
        SpipePackage.BinaryFormat bin = makePackage().write(m_privKey);
        byte[] data = new byte[bin.getLength()];
        System.arraycopy(bin.getBytes(), 0, data, 0, data.length);
        data[0] ^= 0x01;    // the version

        assertEquals(2, new SpipePackage(data).getVersion());
        try
        {
            new SpipePackage(data, m_pubKey);
            fail("a tampered package must not verify");
        }
        catch (GeneralSecurityException e)
        {
        }
    }

    //=========
    // helpers
    //=========
    private static SpipePackage makePackage() throws Exception
    {
        return new SpipePackage(3, "{sender}", "{package}", 7, "HOST1",
            new PackageProperty[] {
                new PackageProperty("User", "admin"),
                new PackageProperty("Lang", "0409") },
            new FileData[] { new FileData("dir/a.txt", "hello".getBytes("UTF8")) });
    }

    /**
     * Writes a 1024-bit DSA key pair as EpoCrypto reads it: p, q, g, y, a
     * protection byte of 0, x, then a 2-byte checksum of x as PGP makes it.
     */
    private static void writeKeyFile(File file) throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        DSAParams params = ((DSAPublicKey) pair.getPublic()).getParams();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeMPI(out, params.getP());
        writeMPI(out, params.getQ());
        writeMPI(out, params.getG());
        writeMPI(out, ((DSAPublicKey) pair.getPublic()).getY());
        out.write(0);
        ByteArrayOutputStream x = new ByteArrayOutputStream();
        writeMPI(x, ((DSAPrivateKey) pair.getPrivate()).getX());
        int sum = 0;
        byte[] xBytes = x.toByteArray();
        for (int ii = 0; ii < xBytes.length; ++ii)
        {
            sum += xBytes[ii] & 0xFF;
        }
        out.write(xBytes);
        out.write((sum >> 8) & 0xFF);
        out.write(sum & 0xFF);

        FileOutputStream fout = new FileOutputStream(file);
        fout.write(out.toByteArray());
        fout.close();
    }

    /** a 16-bit big endian bit count, then the value's bytes */
    private static void writeMPI(ByteArrayOutputStream out, BigInteger value)
    {
        byte[] bytes = value.toByteArray();
        int start = (bytes[0] == 0) ? 1 : 0;    // drop the sign byte
        int bits = value.bitLength();
        out.write((bits >> 8) & 0xFF);
        out.write(bits & 0xFF);
        out.write(bytes, start, bytes.length - start);
    }

    //========
    // fields
    //========
    private File                m_keyFile = null;
    private PrivateKey          m_privKey = null;
    private PublicKey           m_pubKey = null;
}
