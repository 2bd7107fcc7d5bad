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
 * Utility methods for EPO Key and Signature formats
 *
 */
public final class EpoCrypto {
	/**
     * Loads an EPO Private Key
     *
     * @param filename  the filename of the key
     * @return a DSAPrivateKey
     */
	public static final PrivateKey loadEpoPrivateKey(String filename) throws IOException, GeneralSecurityException {
		byte[] buffer = FileUtil.loadAsBuffer(filename);
		return loadEpoPrivateKey(buffer);
	}
	
    /**
     * Loads an EPO Private Key
     *
     * The stream is not closed; the caller must close it.
     * 
     * @param in  stream for input
     * @return a DSAPrivateKey
     */
	public static final PrivateKey loadEpoPrivateKey(InputStream in) throws IOException, GeneralSecurityException {
		byte[] buffer = FileUtil.loadAsBuffer(in);
		return loadEpoPrivateKey(buffer);
	}
	
    /**
     * Loads an EPO Private Key
     * 
     * @param buffer  a buffer containing the key
     * @return a DSAPrivateKey
     */
	public static final PrivateKey loadEpoPrivateKey(byte[] buffer) throws IOException, GeneralSecurityException {
		return (PrivateKey) loadEpoKey(buffer, true);
	}
		
    /**
     * Loads an EPO Public Key
     * 
     * Filename should be the name of a file containing a binary-encoded  
     * DSA PublicKey.  Note: the key is not in PEM or X509 format...its
     * an encoded form of PGP-like length-prefixed values. See
     * loadEpoKey() for related details.
     * 
     * @param filename  the filename of the key
     * @return a DSAPublicKey
     */
	public static final PublicKey loadEpoPublicKey(String filename) throws IOException, GeneralSecurityException {
		byte[] buffer = FileUtil.loadAsBuffer(filename);
		return loadEpoPublicKey(buffer);
	}

    /**
     * Loads an EPO Public Key
     * 
     * @param in  stream for input
     * @return a DSAPublicKey
     */
	public static final PublicKey loadEpoPublicKey(InputStream in) throws IOException, GeneralSecurityException {
		byte[] buffer = FileUtil.loadAsBuffer(in);
		return loadEpoPublicKey(buffer);
	}
		
    /**
     * Loads an EPO Public Key
     * 
     * @param buffer  a buffer containing the key
     * @return a DSAPublicKey
     */
	public static final PublicKey loadEpoPublicKey(byte[] buffer) throws IOException, GeneralSecurityException {
		return (PublicKey) loadEpoKey(buffer, false);
	}
	
	/**
	 * Converts a PGP signature to a signature compatable with the Java runtime.
	 * 
	 * The signature contains the length-prefixed values R and S, in that order.
	 */
	public static final byte[] pgpSigToJavaSig(byte[] data) throws IOException {
	    return pgpSigToJavaSig(new MemoryBuffer(data), data.length);
	}
	
    /**
     * Converts a PGP signature to a signature compatable with the Java runtime.
     * 
     * @param data  the raw data obtained from the signature packet
     * @param length  length of the signature
     */
	public static final byte[] pgpSigToJavaSig(MemoryBuffer data, int length) throws IOException {
		// convert the GPG signature to a java DSA/SHA1 sig
		int limit = data.getPosition() + length;
		
		BigInteger r = readPGPBigInt(data);
		// toByteArray gives two's complement, so a value whose top bit is set gains a leading zero
		// byte and stays a positive DER INTEGER.
		byte[] rbuf = r.toByteArray();
		
		BigInteger s = readPGPBigInt(data);
		byte[] sbuf = s.toByteArray();
		
		if(data.getPosition() != limit) {
			throw new IOException("PGP signature in SPIPE pkg was unexpected length.");
		}
		
		// The R and S bytes and the sequence length must each fit the one-byte short length form
		// used below, so anything of 128 bytes or more is rejected rather than encoded with a
		// long-form length.
		if(rbuf.length >= 128 || sbuf.length >= 128) {
			throw new IOException("Unexpected length R,S in PGP signature.");
		}
		
		// Each INTEGER adds a tag byte and a length byte, so four bytes on top of R and S. For
		// example, a 20-byte R and a 21-byte S give 45, and the whole array is 47 bytes with the
		// outer tag and length.
		int seqlen = rbuf.length + sbuf.length + 4;
		if(seqlen >= 128) {
			throw new IOException("Unexpected sequence length in PGP signature.");
		}
		byte[] javaSig = new byte[seqlen + 2]; 
		
		int index = 0;
		
		javaSig[index++] = 0x30;		// sequence tag
		javaSig[index++] = (byte) seqlen;
		
		javaSig[index++] = 0x02;		// integer
		javaSig[index++] = (byte) rbuf.length;
		System.arraycopy(rbuf,0,javaSig,index,rbuf.length);
		index += rbuf.length;
		
		javaSig[index++] = 0x02;		// integer
		javaSig[index++] = (byte) sbuf.length;
		System.arraycopy(sbuf,0,javaSig,index,sbuf.length);
		return javaSig;
	}
	
    /**
     * Converts a Java-formatted signature to a signature compatable with PGP.
     * 
     * Executes reverse pgpSigToJavaSig()
     */
	public static final byte[] javaSigToPgpSig(byte[] data) throws IOException {
		// Assumes short-form lengths throughout. The layout is: sequence tag at 0, its length at
		// 1, the R tag at 2, the R length at 3, R from 4, then the S tag, the S length and the S
		// bytes.
		int rlen = data[3];
		if(rlen+3 >= data.length) { 
			throw new IOException("javaSigToPgpSig: Invalid length for R:"+rlen);
		}
		
		int rOffset = 4;
		
		int slen = data[rOffset + rlen + 1];
		if(rOffset + rlen + 2 + slen > data.length) { 
			throw new IOException("javaSigToPgpSig: Invalid length for S:"+slen);
		}

		if(data[0] != 0x30 || data[rOffset-2] != 0x02 || data[rOffset + rlen] !=  0x02) {
			throw new IOException("javaSigToPgpSig: invalid signature format.");
		}
		
		if(rlen > 21 || slen > 21) {	// at most 21 bytes (168 bits) each
			throw new IOException("javaSigToPgpSig: invalid length for R,S");
		}
		
		// Two 2-byte bit-length prefixes plus the value bytes. For example, R of 20 bytes and S of
		// 21 bytes give 45.
		int pgpSigLen = rlen + slen + 4;
		byte[] pgpSig = new byte[pgpSigLen]; 
		
		int index = 0;
		// The prefix counts whole bytes as bits, so a 20-byte R is written as 160 bits.
		short rBitLen = (short)(rlen * 8);
		short sBitLen = (short)(slen * 8);
		
		pgpSig[index+0] = (byte)((rBitLen >> 8) & 0xFF);
		pgpSig[index+1] = (byte)(rBitLen & 0xFF);
		System.arraycopy(data,rOffset,pgpSig,index+2,rlen);
		index += rlen + 2;

		pgpSig[index+0] = (byte)((sBitLen >> 8) & 0xFF);
		pgpSig[index+1] = (byte)(sBitLen & 0xFF);
		System.arraycopy(data, rOffset + rlen + 2, pgpSig, index+2, slen);
		
		return pgpSig;
	}
	
	
    /**
     * Loads an EPO Key
     * 
     * The buffer should contain:
     * length prefixed p, q, g and y, then encryption level,  
     * and then x (x = private key; y = public key)
     * 
     * The length prefix is PGP-like, i.e. 16-bit big-Endian
     * gives the length in bits, not bytes.
     *
     * @param buffer  a buffer containing the key
     * @param wantPrivate  true to load the private key, false for the public key
     * @return a DSAPrivateKey or a DSAPublicKey
     */
    public static final Key loadEpoKey(byte[] buffer,  boolean wantPrivate) throws IOException, GeneralSecurityException {
    	MemoryBuffer mem = new MemoryBuffer(buffer);
    	
    	// read in p
    	BigInteger p = readPGPBigInt(mem);
    	
    	// read in q
    	BigInteger q = readPGPBigInt(mem);
    	
    	// read in g
    	BigInteger g = readPGPBigInt(mem);
    	
    	// read in y
    	BigInteger y = readPGPBigInt(mem);
    	
    	KeyFactory keyFac = KeyFactory.getInstance("DSA");
    	// A public key needs only the first four values, so it returns before the protection byte
    	// and x are read, and any bytes after y are ignored.
    	if(!wantPrivate) {
    		DSAPublicKeySpec pkspec = new DSAPublicKeySpec(y, p, q, g);
    		return keyFac.generatePublic(pkspec);
    	}
    	
    	// must read the the encryption level byte
    	byte encLevel = mem.readInt8(); 
    	// Only level 0 is accepted. Any other value means x cannot be read as a plain
    	// length-prefixed value.
    	if(encLevel != 0) {
    		throw new IOException("Unknown PGP protection algorithm:"+encLevel);
    	}
    	
    	BigInteger x = readPGPBigInt(mem);
    	
    	// only the 2-byte checksum may remain
    	if(mem.getPosition()+2 != mem.getLength()) {
    		throw new IOException("key file of unexpected size!");
    	}
    	
    	// unpacked private key 
    	DSAPrivateKeySpec dkspec = new DSAPrivateKeySpec(x, p, q, g);
		return keyFac.generatePrivate(dkspec);
	}
    
	
    /**
     * Reads a length-prefixed BigInteger like PGP
     * 
     * @param mem  memory buffer to read from
     * @return a non-negative BigInteger
     */
    public static final BigInteger readPGPBigInt(MemoryBuffer mem) throws IOException {
		byte[] buffer = readPGPBigIntAsBytes(mem);
		// Signum 1 keeps a set top bit from making the value negative. An empty array gives zero.
		return new BigInteger(1, buffer);
    }
    
    /**
     * Reads a length-prefixed BigInteger like PGP
     * 
     * @param mem  memory buffer to read from
     * @return byte array of the BigInt value
     */
    private static final byte[] readPGPBigIntAsBytes(MemoryBuffer mem) throws IOException {
		// read in the bit length and convert to number of bytes 
		int len = mem.readInt16BE();
		// Rounds bits up to whole bytes: 160 bits is 20 bytes, 161 bits is 21, and 0 bits reads no
		// bytes.
		int numBytes = (len + 7)/8;
		return mem.readBytes(numBytes);
    }
}
