/*
 * Turns OpenPGP-style DSA key data and signatures into Java key objects and DER-encoded
 * signatures, and back again. Every key loader reduces its source to a byte array and ends in
 * loadEpoKey. That method reads p, q, g and y as OpenPGP multiprecision integers through a
 * MemoryBuffer and builds DSA key specs; a private key also needs a zero protection byte, x, and
 * exactly two trailing bytes. pgpSigToJavaSig reads r and s the same way and wraps them as a DER
 * SEQUENCE of two INTEGERs, the form Java's SHA1withDSA Signature uses, and javaSigToPgpSig undoes
 * that. Malformed input is reported as IOException.
 */
package com.zenrivio.epo.core.spipe;

import com.zenrivio.epo.core.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * This class provides miscellaneous crypto & keyfile functions for EPO use.
 */
public class EpoCrypto {


    /**
     * Load the EPO private signing key from the given filename.
     *
     * @param fName Name of PRIVATE key file to read
     * @return Private key object,
     */
    public static final PrivateKey loadEpoPrivateKey(String fName) throws IOException,
                                                                         GeneralSecurityException {
         // The whole file is loaded into memory first; the byte-array overload does the parsing.
         return loadEpoPrivateKey(FileUtil.loadAsBuffer(fName));
    }
    /**
     * Load the EPO private signing key from the input stream
     *
     * @param is InputStream to read key from
     * @return Private key object,
     */
    public static final PrivateKey loadEpoPrivateKey(InputStream is) throws IOException,
                                                                            GeneralSecurityException {
         // Reads the stream into one buffer before parsing, as the file overload does.
         return loadEpoPrivateKey(FileUtil.loadAsBuffer(is));
    }
    /**
     * Load the EPO private signing key from the byte array buffer.
     *
     * @param buf Memory buffer to load key from.
     * @return Private key object,
     */
    public static final PrivateKey loadEpoPrivateKey(byte[] buf) throws IOException,
                                                                        GeneralSecurityException {
        // The cast holds because the true flag makes loadEpoKey return the result of
        // generatePrivate.
        return (PrivateKey)loadEpoKey(buf, true);
    }
    /**
     * Load the EPO public signing key from the given filename.
     *
     * @param fName Name of PUBLIC key file to read
     * @return Public key object,
     */
    public static final PublicKey loadEpoPublicKey(String fName) throws IOException,
                                                                        GeneralSecurityException {
        return loadEpoPublicKey(FileUtil.loadAsBuffer(fName));
    }
    /**
     * Load the EPO public signing key from the input stream
     *
     * @param is InputStream to read key from
     * @return Public key object,
     */
    public static final PublicKey loadEpoPublicKey(InputStream is) throws IOException,
                                                                           GeneralSecurityException {
         return loadEpoPublicKey(FileUtil.loadAsBuffer(is));
    }
    /**
     * Load the EPO public signing key from the given byte array
     *
     * @param buf Byte array to read/parse key from.
     * @return Public key object,
     */
    public static final PublicKey loadEpoPublicKey(byte[] buf) throws IOException, GeneralSecurityException {
        // The false flag makes loadEpoKey return right after y, so any bytes after the public
        // values are ignored.
        return (PublicKey)loadEpoKey(buf, false);
    }
    /**
     * Translate an OpenPGP signature from the EPO key to a regular Java signature
     * of the type returned by the 'SHA1WithDSA' algorithm.
     *
     * @param buf Data buffer containing PGP format signature
     * @return Signature data in Java SHA1WithDSA alogrithm output format.
     */
    public static final byte[] pgpSigToJavaSig(byte[] buf) throws IOException {
        // The whole array is taken as the signature, so any trailing bytes make the length check
        // fail.
        return pgpSigToJavaSig(new MemoryBuffer(buf), buf.length);
    }
    /**
     * Translate an OpenPGP signature from the EPO key to a regular Java signature
     * of the type returned by the 'SHA1WithDSA' algorithm.<br>
     * NOTE: The signature is read from the current position of the buffer and must
     * be exactly len bytes long, otherwise the conversion will fail!
     *
     * @param mbuf   Buffer positioned to read PGP format signature
     * @param len    Length in bytes of the expected complete signature data.
     * @return Signature data in Java SHA1WithDSA alogrithm output format.
     */
    public static final byte[] pgpSigToJavaSig(MemoryBuffer mbuf, int len) throws IOException {
        // This is the position where the signature must end; it is compared after both integers
        // are read.
        int sendPos = mbuf.getPosition() + len;
        // toByteArray gives a two's-complement form and adds a leading zero byte when the top bit
        // is set, which keeps the DER INTEGER positive: a 160-bit r with its high bit on becomes
        // 21 bytes.
        byte[] r = readPGPBigInt(mbuf).toByteArray();
        byte[] s = readPGPBigInt(mbuf).toByteArray();
        if (mbuf.getPosition() != sendPos) {
            throw new IOException("PGP signature in SPIPE pkg was unexpected length.");
        }
        // Lengths above 127 would need DER's multi-byte length form, which this encoder never
        // writes; every length here is a single byte.
        if ((r.length > 127) ||
            (s.length > 127)) {
            throw new IOException("Unexpected length R,S in PGP signature.");
        }
        /*
         * This byte array is of the format:
         *
         * | 0x.. | 0x.. | 0x.. | 0x..| [ r data ] | 0x.. | 0x.. | [ s data ] |
         *
         * Where: | 0x30 | <total len> | 0x02 | <len of R> | [data] | 0x02 | <len of S> | [data] |
         */
        int totLen = 4 + r.length + s.length;
        // The 4 counts the two 0x02 tags and two length bytes: r of 21 and s of 20 bytes give
        // totLen 45 and a 47-byte array.
        if (totLen > 127) {
            throw new IOException("Unexpected sequence length in PGP signature.");
        }
        byte[] sigData = new byte[totLen + 2]; // Account for the total length byte and 0x30.
        int pos = 0;
        sigData[pos++] = 0x30;               // Type of sequence is following
        sigData[pos++] = (byte)(totLen);  // Len of the sequence
        sigData[pos++] = 0x02;               // Type of component int is following
        sigData[pos++] = (byte)(r.length); // Len of the first int
        System.arraycopy(r, 0, sigData,pos, r.length); // Copy the R data into the signature
        pos += r.length;                           // change the position in signature array
        sigData[pos++] = 0x02;               // Type of the 2nd component int is following
        sigData[pos++] = (byte)(s.length); // Len of the 2nd int
        System.arraycopy(s, 0, sigData, pos, s.length); // COpy the S data into the signature
        return sigData;
    }
    /**
     * Translate a Java digital dignature (eg 'SHA1WithDSA' output) back into
     * OpenPGP signature format.
     *
     * @param  javaSig Byte buffer contain Java format digital signature.
      * @return PGP signature data
     */
    public final static byte[] javaSigToPgpSig(byte[] javaSig)  throws IOException
    {
        /*
         * Java signature format we support:
         * | 30 | len | 02 | len | data | 02 | len | data |
         * 30    sequence indicator
         * len   1 byte length of the fields below
         * 02    1 byte integer indicator
         * len   1 byte length of R, at most 21
         * data  R bytes
         * 02    1 byte integer indicator
         * len   1 byte length of S, at most 21
         * data  S bytes
         */
        int rPos, rLen, sPos, sLen;
        // R data starts after the sequence tag, the sequence length, the integer tag and the R
        // length byte.
        rPos = 4;
        // Only the single-byte short length form is parsed.
        rLen = javaSig[3];
        // Rejects an R length that leaves no room in the array before the S header is read.
        if ((rLen + 3) >= javaSig.length) {
            throw new IOException("javaSigToPgpSig: Invalid length for R:" + rLen);
        }
        // The S length byte follows R's data and its 0x02 tag.
        sLen = javaSig[rPos + rLen + 1];
        sPos = rPos + rLen + 2;
        // S data must end within the array; any bytes after it are not read.
        if ((sLen + sPos) > javaSig.length) {
            throw new IOException("javaSigToPgpSig: Invalid length for S:" + sLen);
        }
        // Tags are checked only after the lengths, since the position of the second tag depends on
        // rLen.
        if ((javaSig[0] != 0x30) ||
            (javaSig[rPos-2] != 0x02) ||
            (javaSig[sPos-2] != 0x02)) {
            throw new IOException("javaSigToPgpSig: invalid signature format.");
        }
        // Each integer may be at most 21 bytes, or the signature is rejected.
        if ((rLen > 21) || (sLen > 21)) {
            throw new IOException("javaSigToPgpSig: invalid length for R,S");
        }
        // Each integer becomes a two-byte big-endian bit count followed by its bytes.
        int pgpSigLen = 2 + rLen + 2 + sLen;
        byte[] pgpSig = new byte[pgpSigLen];
        int pos = 0;
        // The bit count is simply rLen times 8, so a 21-byte R with a leading zero becomes 168
        // bits (0x00, 0xA8). readPGPBigIntAsBytes reads (168+7)/8 = 21 bytes back, so the round
        // trip keeps the same bytes.
        short bits = (short)(rLen * 8);
        pgpSig[pos++] = (byte)((bits >> 8) & 0xFF); // Most significant byte first
        pgpSig[pos++] = (byte)(bits & 0xFF);
        System.arraycopy(javaSig, rPos, pgpSig, pos, rLen);
        pos += rLen;
        bits = (short)(sLen * 8);
        pgpSig[pos++] = (byte)((bits >> 8) & 0xFF); // Most significant byte first
        pgpSig[pos++] = (byte)(bits & 0xFF);
        System.arraycopy(javaSig, sPos, pgpSig, pos, sLen);
        return pgpSig;
    }
    /**
     * Fully parse the key into a Java Public or Private key object.
     *
     * @param buf          Byte buffer contining key in PGP format.
     * @param isPrivateKey True if should decode as private key, false for public key.
     * @return Key object
     */
    public static final Key loadEpoKey(byte[] buf, boolean isPrivateKey) throws IOException,
                                                                         GeneralSecurityException {
        // The integers are read in a fixed order with one shared cursor; any change in layout
        // shifts every later field.
        MemoryBuffer buf2 = new MemoryBuffer(buf);
        BigInteger p = readPGPBigInt(buf2);
        BigInteger q = readPGPBigInt(buf2);
        BigInteger g = readPGPBigInt(buf2);
        BigInteger y = readPGPBigInt(buf2);
        KeyFactory keyFact = KeyFactory.getInstance("DSA");
        if (!isPrivateKey) {
            // DSAPublicKeySpec takes y first, then p, q and g.
            return keyFact.generatePublic(new DSAPublicKeySpec(y, p, q, g));
        }
        /*
         * Private key: only unprotected keys (protection algorithm 0) are supported.
         */
        int encryptionAlg = buf2.readInt8();
        if (encryptionAlg != 0) {
            throw new IOException("Unknown PGP protection algorithm:" + encryptionAlg);
        }
        BigInteger x = readPGPBigInt(buf2);
        /* exactly 2 trailing bytes are expected after the key */
        int pos = buf2.getPosition();
        // Exactly two bytes must remain after x; they are only counted, never read or checked.
        if ((pos+2) != buf2.getLength()) {
            throw new IOException("key file of unexpected size!");
        }
        return keyFact.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
    }
    /**
     * Return the next integer in OpenPGP integer format out of the given byte buffer.
     *
     * @param  buf Buffer open and positioned at the Int16 size value of the integer
     * @return Big integer object
     */
    public static final BigInteger readPGPBigInt(MemoryBuffer buf) throws IOException {
        // Signum 1 makes the value positive even when its first byte has the high bit set.
        return new BigInteger(1, readPGPBigIntAsBytes(buf));
    }
    /**
     * Return the next integer in OpenPGP integer format as a byte[] out of
     * the given byte buffer.
     *
     * @param  buf Buffer open and positioned at the Int16 size value of the integer
     * @return Raw bytes of the integer.
     */
    private static final byte[] readPGPBigIntAsBytes(MemoryBuffer buf) throws IOException {
        /*
         * The big integer is represented by a 2 octet "size" indicating the
         * number of significant bits of the integer. The octets after this
         * contain the integer itself so we need to round up the number of
         * significant bits into bytes.
         */
        int byteLen = (buf.readInt16BE() + 7) / 8;
        // The bit count rounds up to whole bytes: 1024 bits give 128 bytes, 1023 give (1023+7)/8 =
        // 128, and 0 gives an empty array.
        return buf.readBytes(byteLen);
    }
}
