package com.zenrivio.epo.core.spipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a spipe package: a header, a list of named
 * properties and a list of files, signed by the sender.
 *
 * The binary form is, with every integer a 32-bit little endian value and
 * every string a byte count followed by that many UTF-8 bytes:
 * <pre>
 *   version, sender GUID, package GUID, package type, computer name
 *   number of properties, then for each: name, value
 *   number of files, then for each: path, byte count, bytes
 *   signature length, then the signature
 * </pre>
 * The signature covers every byte before the signature length. It is a
 * SHA1withDSA signature in PGP form (R and S as length-prefixed values,
 * see EpoCrypto), so the key must be a DSA key with a 160-bit q, i.e. a
 * 1024-bit key.
 */
public class SpipePackage
{
    /** the signature algorithm of the package signature */
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";

    /**
     * Creates a package from its parts.
     *
     * @param version  the package format version
     * @param senderGUID  the GUID of the sender
     * @param packageGUID  the GUID of this package
     * @param packageType  the type of this package
     * @param computerName  the name of the sending computer
     * @param properties  the properties, in order; null for none
     * @param files  the files, in order; null for none
     */
    public SpipePackage(int version, String senderGUID, String packageGUID,
        int packageType, String computerName, PackageProperty[] properties,
        FileData[] files)
    {
        m_version = version;
        m_senderGUID = senderGUID;
        m_packageGUID = packageGUID;
        m_packageType = packageType;
        m_computerName = computerName;
        for (int ii = 0; properties != null && ii < properties.length; ++ii)
        {
            m_properties.add(properties[ii]);
        }
        for (int ii = 0; files != null && ii < files.length; ++ii)
        {
            m_files.add(files[ii]);
        }
    }

    /**
     * Parses a package in binary form without checking its signature.
     *
     * @param data  the package
     * @throws IOException  if the data is not a well-formed package
     */
    public SpipePackage(byte[] data) throws IOException
    {
        parse(data);
    }

    /**
     * Parses a package in binary form and verifies its signature.
     *
     * @param data  the package
     * @param key  the sender's DSA public key; null to skip the check
     * @throws IOException  if the data is not a well-formed package
     * @throws GeneralSecurityException  if the signature does not verify
     */
    public SpipePackage(byte[] data, PublicKey key)
        throws IOException, GeneralSecurityException
    {
        int signedLength = parse(data);
        if (key == null)
        {
            return;
        }

        MemoryBuffer mem = new MemoryBuffer(data);
        mem.setPosition(signedLength);
        int sigLength = readLength(mem);
        if (sigLength == 0)
        {
            throw new SignatureException("SPIPE package is not signed.");
        }
        byte[] javaSig;
        try
        {
            javaSig = EpoCrypto.pgpSigToJavaSig(mem, sigLength);
        }
        catch (IOException e)
        {
            throw new SignatureException("SPIPE package signature is malformed.", e);
        }
        catch (NegativeArraySizeException e)
        {
            // a bit count with its top bit set reads as negative
            throw new SignatureException("SPIPE package signature is malformed.", e);
        }

        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initVerify(key);
        sig.update(data, 0, signedLength);
        if (!sig.verify(javaSig))
        {
            throw new SignatureException("SPIPE package signature does not verify.");
        }
    }

    /**
     * The binary form of a package, as made by write(). Only the first
     * getLength() bytes of getBytes() belong to the package.
     */
    public static class BinaryFormat
    {
        BinaryFormat(byte[] bytes, int length)
        {
            m_bytes = bytes;
            m_length = length;
        }

        /** Return the buffer holding the package */
        public byte[] getBytes()
        {
            return m_bytes;
        }

        /** Return the number of bytes of the buffer that hold the package */
        public int getLength()
        {
            return m_length;
        }

        private byte[] m_bytes;
        private int m_length;
    }

    /**
     * Renders this package in binary form, signed with the given key.
     *
     * @param key  the sender's DSA private key (1024 bits)
     * @return the signed package
     */
    public BinaryFormat write(PrivateKey key)
        throws IOException, GeneralSecurityException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt32LE(out, m_version);
        writeString(out, m_senderGUID);
        writeString(out, m_packageGUID);
        writeInt32LE(out, m_packageType);
        writeString(out, m_computerName);

        writeInt32LE(out, m_properties.size());
        for (int ii = 0; ii < m_properties.size(); ++ii)
        {
            PackageProperty prop = m_properties.get(ii);
            writeString(out, prop.getName());
            writeString(out, prop.getValue());
        }

        writeInt32LE(out, m_files.size());
        for (int ii = 0; ii < m_files.size(); ++ii)
        {
            FileData file = m_files.get(ii);
            byte[] data = (file.getData() == null) ? new byte[0] : file.getData();
            writeString(out, file.getPath());
            writeInt32LE(out, data.length);
            out.write(data);
        }

        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initSign(key);
        sig.update(out.toByteArray());
        byte[] pgpSig = EpoCrypto.javaSigToPgpSig(sig.sign());
        writeInt32LE(out, pgpSig.length);
        out.write(pgpSig);

        return new BinaryFormat(out.toByteArray(), out.size());
    }

    /** Return the package format version */
    public int getVersion()
    {
        return m_version;
    }

    /** Return the GUID of the sender */
    public String getSenderGUID()
    {
        return m_senderGUID;
    }

    /** Return the GUID of this package */
    public String getPackageGUID()
    {
        return m_packageGUID;
    }

    /** Return the type of this package */
    public int getPackageType()
    {
        return m_packageType;
    }

    /** Return the name of the sending computer */
    public String getComputerName()
    {
        return m_computerName;
    }

    /** Return the number of properties */
    public int getNumProperties()
    {
        return m_properties.size();
    }

    /** Return the name of the property at the given index (0-based) */
    public String getPropertyName(int index)
    {
        return m_properties.get(index).getName();
    }

    /** Return the value of the property at the given index (0-based) */
    public String getPropertyValue(int index)
    {
        return m_properties.get(index).getValue();
    }

    /** Return the number of files */
    public int getNumFiles()
    {
        return m_files.size();
    }

    /** Return the file at the given index (0-based) */
    public FileData getFile(int index)
    {
        return m_files.get(index);
    }

    //=================
    // private helpers
    //=================
    /**
     * Reads the header, properties and files, and steps over the signature,
     * which must end the data.
     *
     * @return the number of bytes the signature covers
     */
    private int parse(byte[] data) throws IOException
    {
        MemoryBuffer mem = new MemoryBuffer(data);
        m_version = mem.readInt32LE();
        m_senderGUID = readString(mem);
        m_packageGUID = readString(mem);
        m_packageType = mem.readInt32LE();
        m_computerName = readString(mem);

        int numProperties = readLength(mem);
        for (int ii = 0; ii < numProperties; ++ii)
        {
            String name = readString(mem);
            String value = readString(mem);
            m_properties.add(new PackageProperty(name, value));
        }

        int numFiles = readLength(mem);
        for (int ii = 0; ii < numFiles; ++ii)
        {
            String path = readString(mem);
            byte[] fileData = mem.readBytes(readLength(mem));
            m_files.add(new FileData(path, fileData));
        }

        int signedLength = mem.getPosition();
        mem.readBytes(readLength(mem));
        if (!mem.atEnd())
        {
            throw new IOException("SPIPE package has data after the signature.");
        }
        return signedLength;
    }

    /**
     * reads a count or byte length, which may be neither negative nor more
     * than the bytes left (each counted item takes at least one byte)
     */
    private static int readLength(MemoryBuffer mem) throws IOException
    {
        int len = mem.readInt32LE();
        if (len < 0 || len > mem.getLength() - mem.getPosition())
        {
            throw new IOException("Bad length in SPIPE package: " + len);
        }
        return len;
    }

    /** reads a byte count, then that many bytes of UTF-8 */
    private static String readString(MemoryBuffer mem) throws IOException
    {
        return mem.readString(readLength(mem));
    }

    /** writes a byte count, then the string in UTF-8; null is written as "" */
    private static void writeString(ByteArrayOutputStream out, String s)
        throws IOException
    {
        byte[] bytes = (s == null) ? new byte[0] : s.getBytes("UTF8");
        writeInt32LE(out, bytes.length);
        out.write(bytes);
    }

    /** writes a 32-bit little endian value, as MemoryBuffer.readInt32LE reads it */
    private static void writeInt32LE(ByteArrayOutputStream out, int value)
    {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    //========
    // fields
    //========
    /** the package format version */
    private int                 m_version = 0;

    /** the GUID of the sender */
    private String              m_senderGUID = "";

    /** the GUID of this package */
    private String              m_packageGUID = "";

    /** the type of this package */
    private int                 m_packageType = 0;

    /** the name of the sending computer */
    private String              m_computerName = "";

    /** the properties, in order */
    private List<PackageProperty> m_properties = new ArrayList<PackageProperty>();

    /** the files, in order */
    private List<FileData>      m_files = new ArrayList<FileData>();
}
