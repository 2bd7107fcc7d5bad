/*
 * Prints a SPIPE package's header fields, properties and file entries, and can optionally write
 * each contained file under a directory. The file-based constructor loads both keys from one key
 * file and passes the public key when parsing the package. run then prints the package using the
 * directory named by the spipe.files.dir system property. The static printPackageContents is also
 * called directly by SpipeClient to show server replies.
 */
package com.zenrivio.epo.core.client;

import com.zenrivio.epo.core.spipe.EpoCrypto;
import com.zenrivio.epo.core.spipe.FileData;
import com.zenrivio.epo.core.spipe.SpipePackage;
import com.zenrivio.epo.core.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This tool prints out the contents and relevant data regarding
 * a spipe package.
 */
public class SpipePrinter
{
    public SpipePrinter(String msgFileName, String keyFileName)
        throws Exception
    {
        // Both the private and the public key are loaded from the same key file.
        m_privateKey = EpoCrypto.loadEpoPrivateKey(keyFileName);
        m_publicKey = EpoCrypto.loadEpoPublicKey(keyFileName);
        
        // open the input stream
        m_pkg = new SpipePackage(
            FileUtil.loadAsBuffer(msgFileName), m_publicKey);
    }
    
    public SpipePrinter(byte data[]) throws IOException, GeneralSecurityException
    {
        m_privateKey = null;
        m_publicKey = null;
        
        m_pkg = new SpipePackage(data, m_publicKey);
    }
    
    public void run() throws Exception
    {
        // Writes extracted files under the folder the spipe.files.dir setting names.
        printPackageContents(m_pkg, System.getProperty("spipe.files.dir", "c:/tmp/spipe-files"));
    }
    
    //==========================
    // printing of message info
    //==========================
    public static void printPackageContents(SpipePackage pkg, String writeDir)
        throws Exception
    {
        // general info
        System.out.println("Version     :" + pkg.getVersion());
        System.out.println("Sender GUID :" + pkg.getSenderGUID());
        System.out.println("Pkg    GUID :" + pkg.getPackageGUID());
        System.out.println("Pkg Type    :" + pkg.getPackageType());
        System.out.println("ComputerName:" + pkg.getComputerName());
        
        // properties
        for (int pp = 0; pp < pkg.getNumProperties(); ++pp)
        {
            // Properties are listed by zero-based index alongside their name and value.
            System.out.println("[" + pp + "] Info    :" + 
                pkg.getPropertyName(pp) + " = " + 
                pkg.getPropertyValue(pp));
        }
        
        // files
        for (int ii = 0; ii < pkg.getNumFiles(); ++ii)
        {
            FileData f = pkg.getFile(ii);
            
            System.out.println("[" + ii + "] File    : name=" + f.getPath() + 
                " length=" + f.getData().length);
            
            // A null directory means the files are only listed, not written.
            if (writeDir != null)
            {
                // Both paths are made canonical so that ".." segments and links are resolved
                // before they are compared. For example, base /out with entry "../etc/x" resolves
                // to /etc/x, which fails the prefix test and throws.
                File baseDir = new File(writeDir).getCanonicalFile();
                File writeFile = new File(baseDir, f.getPath()).getCanonicalFile();
                String basePath = baseDir.getPath();
                // The trailing separator stops a sibling such as /out2/x from passing the prefix
                // test for base /out.
                if (!basePath.endsWith(File.separator))
                {
                    basePath += File.separator;
                }
                if (!writeFile.getPath().startsWith(basePath))
                {
                    throw new IOException("File path is outside the write directory: " + f.getPath());
                }
                // Creates any missing parent directories for nested entry paths.
                writeFile.getParentFile().mkdirs();
                
                // Overwrites any existing file at that path.
                FileOutputStream out = new FileOutputStream(writeFile);
                out.write(f.getData());
                out.close();
            }
        }
	}
    
    /**
     * Print-only variant that writes no files.
     */
    public static void printPackageContents(SpipePackage pkg) throws Exception
    {
        printPackageContents(pkg, null);
    }
	
    /**
     * Command-line entry point.
     */
    public static void main(String args[]) throws Exception
    {
        // Requires exactly the package file and the key file.
        if (args.length != 2)
        {
            System.out.println("Usage: SpipePrinter <message-pkg-file> <priv-key-file>");
            System.exit(-1);
        }
        
        (new SpipePrinter(args[0], args[1])).run();
    }
    
    //========
    // fields
    //========
    /** the package to print */
    private SpipePackage            m_pkg = null;
    
    /** the private key loaded from the key file */
    PrivateKey                      m_privateKey = null;
    
    /** the public key used to read the package */
    PublicKey                       m_publicKey = null;
}
