package com.zenrivio.epo.compliance.content;

import com.zenrivio.epo.compliance.content.certificates.CertificateValidator;
import com.zenrivio.epo.core.db.base.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Responsible for loading all Content.
 * The method loadAllContent is called to load all Content.
 *
 */
public class ContentLoader 
{
    public static final Logger m_log =
        Logger.getLogger(ContentLoader.class);

    public static final String CERTIFICATES_DATA_DIR = "Certificates";
    public static final String JANUS_DATA_DIR        = "SOFTWARE/Current/MPESVRUPD1000";
    
    /**
     * Loads all content necessary.
     */
    public static void loadAllContent(String epoRootDirectory, Database database) throws Exception
    {
        String dataDir; 
        
        // Load the RSD cert if available - not a critical failure
        try
        {
            // A missing certificate file and a database error both end in the warning below, so
            // loadAllContent does not fail on this step.
            dataDir = epoRootDirectory+"/"+CERTIFICATES_DATA_DIR;
            // true creates the default certificate policy when none exists.
            CertificateValidator.syncCertificates(database,dataDir,SoftwareIDs.SOFTWARE_ID_SNOWCAP,true);
        }
        catch(Exception e)    
        {
            // No cert available - only a warning is logged.
            m_log.warn("Unable to synchronize the RSD sensor certificates, this may result in sensor " +
                       "communication failures.",e);
        }
    }        
    
    /**
     * Finds the given file. Uses the given 'baseDir' as the relative path.   
     * If not found, then the classpath is searched for the resource 'fileName'.
     */
    public static URL findFile(String baseDir, String fileName) throws IOException
    {
        URL url = null;
        File file = null;
        try
        {
            // first look in baseDir
            if(baseDir != null)
                file = new File(baseDir+"/"+fileName);
            else
                file = new File(fileName);
            
            // Opening and closing the stream checks that the file exists and can be read.
            // FileNotFoundException moves the search to the classpath, which uses fileName alone,
            // without baseDir.
            new FileInputStream(file).close();
            url = file.toURL();
        }
        catch(MalformedURLException e)
        {
            
        }
        catch(FileNotFoundException fnfe)
        {            
            // look in the classpath for the resource   
            url = ContentLoader.class.getClassLoader().getResource(fileName);
            if(url == null)
                throw new FileNotFoundException("Failed to find the signature content file: " + fileName);
        }
        
        // Null if the file was found but its URL could not be built.
        return url;
    }
    
}
