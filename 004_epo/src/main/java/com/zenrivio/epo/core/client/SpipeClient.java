/*
 * Command-line client that builds SPIPE packages, posts each one to a server, and prints the
 * replies or saves their contents. readArgs must run before run, because run relies on the URL,
 * private key and package list that readArgs fills in. For each package, run renders it to binary
 * with the private key and posts it as application/octet-stream. It then parses the response bytes
 * as a package and hands it to SpipePrinter, which also writes the contained files when a
 * directory was given.
 */
package com.zenrivio.epo.core.client;

import com.zenrivio.epo.core.spipe.EpoCrypto;
import com.zenrivio.epo.core.spipe.SpipePackage;
import com.zenrivio.epo.core.spipe.SpipeXmlParser;
import com.zenrivio.epo.core.util.FileUtil;

import java.net.URL;
import java.security.PrivateKey;

/**
 * This simple service generates spipe packages based on 
 * information it gets from an XML description.  It then
 * sends the package to a server and writes the response 
 * to disk.
 */
public class SpipeClient
{
    //===========================
    // main entry point & helpers
    //===========================
    public static void main(String args[]) throws Exception
    {
        // create a client
        SpipeClient client = new SpipeClient();
        
        // read args
        client.readArgs(args);
        
        // run
        client.run();
    }

    private void run() throws Exception
    {
        // Makes one HTTP round trip per package. A failed send throws and skips any remaining
        // packages.
        for (int ii = 0; ii < m_packages.length; ++ii)
        {
            // Counts from 1, so the second of three packages prints "(2/3)".
            System.out.println("Sending package (" + (ii+1) + "/" + 
                m_packages.length + ")");
            
            // render to binary
            SpipePackage.BinaryFormat pkgBin = m_packages[ii].write(m_privKey);
            
            // send to server & get result
            byte result[] = MessageUtil.send(m_url, "application/octet-stream",
                pkgBin.getBytes(), 0, pkgBin.getLength());
            
            // print the result
            SpipePrinter.printPackageContents(new SpipePackage(result), m_writeDir);
        }
    }
    
    /**
     * Prints the option summary and exits with status -1.
     */
    private static final void showUsageAndExit()
    {
        System.out.println("Usage: SpipeClient [<options>]");
        
        System.out.println("  where options are:");
        
        System.out.println("  -s <server>    server url (required)");
        System.out.println("                   e.g.:http://localhost/spipe/pkg");
        System.out.println("                   e.g.:http://localhost/spipe/echo - for testing");
        
        System.out.println("  -k <priv-key>  private key file (required)");
        
        System.out.println("  -f <bin-file>  binary spipe package file to send");
        System.out.println("  -x <xml-file>  xml file describing spipe pkgs to send");
        System.out.println("                 (either -f or -x must be specified");
        
        System.out.println("  -d <file-dir>  dir to write files");
        
        System.exit(-1);
    }
    
    private void readArgs(String args[]) throws Exception
    {
        for (int ii = 0; ii < args.length; ++ii)
        {
            // The post-increment takes the option and moves ii to its value, and the loop's own
            // increment then moves to the next option. For example, with "-s url -k key", "-s" is
            // read at 0 and its value at 1, and the loop continues at 2.
            String arg = args[ii++];
            
            // An option given as the last argument has no value, which counts as a usage error.
            if (ii >= args.length)
            {
                showUsageAndExit();
            }
            
            String value = args[ii];
            
            if (arg.equals("-s"))
            {
                m_url = new URL(value);
            }
            
            else if (arg.equals("-k"))
            {
                // The key file is read during parsing, so errors in it surface before anything is
                // sent.
                m_privKey = EpoCrypto.loadEpoPrivateKey(value);
            }
            
            else if (arg.equals("-f"))
            {
                // Both -f and -x replace m_packages, so whichever appears last wins. -f always
                // yields exactly one package built from the file's raw bytes.
                m_packages = new SpipePackage[1];
                m_packages[0] = new SpipePackage(FileUtil.loadAsBuffer(value));
            }
            
            else if (arg.equals("-x"))
            {
                SpipeXmlParser parser = new SpipeXmlParser(value);
                m_packages = parser.getPackages();
            }
            
            else if (arg.equals("-d"))
            {
                m_writeDir = value;
            }
            
            else
            {
                showUsageAndExit();
            }
        }
        
        // The URL, the key and at least one package are required. The directory is optional, and
        // when it is left null the replies are only printed.
        if (   (m_url == null)
               || (m_privKey == null)
               || (m_packages == null)
               || (m_packages.length <= 0))
        {
            showUsageAndExit();
        }
    }
    
    //========
    // fields
    //========
    /** the url to send packages to */
    private URL                         m_url = null;
    
    /** the private key to sign packages with */
    private PrivateKey                  m_privKey = null;
    
    /** the packages to generate */
    private SpipePackage                m_packages[] = null;
    
    /** the dir to write out files to */
    private String                      m_writeDir = null;
}
