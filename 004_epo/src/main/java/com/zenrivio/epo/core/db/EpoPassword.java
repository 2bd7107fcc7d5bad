package com.zenrivio.epo.core.db;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Password forms used between the console, its users and the server: the hash that the Password
 * column of UserTable holds, the answer to the server's SPIPE-Authenticate challenge, and the
 * protected form of a passphrase that goes into an agent push request.
 */
public class EpoPassword
{
    /**
     * Hashes a user's password into the form UserTable keeps: the Base64 of the SHA-1 digest of
     * the user name followed by the password, both as UTF-8.
     *
     * @param userName the account name, as stored
     * @param password the plain-text password
     * @return the hash, 28 characters of Base64
     */
    public static String hashAndBase64Passphrase(String userName, String password)
    {
        return digest(userName + password);
    }

    /**
     * Answers the nonce of an SPIPE-Authenticate challenge: the Base64 of the SHA-1 digest of the
     * nonce followed by the user's password hash, so the password itself never goes out.
     *
     * @param nonce the server's challenge
     * @param userName the account name
     * @param password the password, plain or already hashed
     * @param passwordIsPlaintext true when password is plain text and must be hashed first
     * @return the answer for the SPIPE-Authorization header
     */
    public static String answerEpoServerChallenge(String nonce, String userName, String password,
                                                  boolean passwordIsPlaintext)
    {
        String hash = passwordIsPlaintext ? hashAndBase64Passphrase(userName, password) : password;
        return digest(nonce + hash);
    }

    /**
     * Protects a passphrase that is written into an agent push request: only its one-way form (the
     * Base64 of its SHA-1 digest) leaves the server, as the program that reads the request is not
     * part of this build.
     *
     * @param passphrase the plain-text passphrase
     * @return its protected form, at most 28 characters
     */
    public static String encryptPassphrase(String passphrase)
    {
        return digest(passphrase);
    }

    private static String digest(String text)
    {
        try
        {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            return Base64.getEncoder().encodeToString(sha.digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            // every Java platform has SHA-1
            throw new IllegalStateException(e.getMessage());
        }
    }
}
