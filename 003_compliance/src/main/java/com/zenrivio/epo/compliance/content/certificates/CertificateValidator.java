package com.zenrivio.epo.compliance.content.certificates;

import com.zenrivio.epo.common.policy.db.PolicySettingValues;
import com.zenrivio.epo.common.policy.db.PolicySettings;
import com.zenrivio.epo.compliance.db.policymgt.ClientDefaultPolicy;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class reads in certificates from disk and makes sure they are 
 * the same as those in the database. If the certificates on disk changed, 
 * the db version is updated.  If no certificate policy is found, a new one
 * can be created. 
 *
 */

public class CertificateValidator 
{
    private static final Logger m_log =
        Logger.getLogger(CertificateValidator.class);
        
    // These are the default names for the certificate files.
    public static final String DEFAULT_ROOT_CERT_NAME   = "root.pem";
    public static final String DEFAULT_KEY_CERT_NAME    = "key.pem";
    public static final String DEFAULT_SENSOR_CERT_NAME = "sensor.pem";
    
    public static final String DEFAULT_POLICY_NAME = "SSLCertsPolicy";
    
    /**
     * This method syncs the given certificates with those in the database.
     * If the database is empty, the certificates are added to the database.  If
     * the certificates on disk were modified from what was stored in the db, the
     * db values are overwritten.
     * The basePath specifies the base path to retrieve the certificates from.  
     * With createMissingPolicy = true, a missing default policy is created.
     */
    public static void syncCertificates(Database database, String basePath, String softwareId, boolean createMissingPolicy)
                                        throws IOException, SQLException
    {            
        Connection m_conn = null;
        // The shared instance's certificate fields are overwritten on every call, so loading and
        // checking must happen under one lock. Otherwise two calls could check certificates read
        // from different paths.
        synchronized(m_singleton)
        {
            // We only want one person to try to sync the certificates at a time.
            try 
            {
                m_conn = database.getConnection();
                m_singleton.loadFromBasePath(basePath);
                m_singleton.doChecks(m_conn,softwareId,createMissingPolicy);
            }
            finally
            {
                // Closed even when loading the files or the checks fail.
                DatabaseUtil.close(m_conn);
            }
        }
    }
    
    private static final CertificateValidator m_singleton = new CertificateValidator();
    
    // These are the three certificates.  
    String m_rootCert;
    String m_keyCert;
    String m_sensorCert;
    
    /**
     * Loads the certificate values from disk.  
     */
    public CertificateValidator( String basePath, String rootName, String keyName, String sensorName )
                    throws IOException
    {
        // Uses the same separator rule as loadFromBasePath.
        if( !basePath.endsWith( "/" ) && !basePath.endsWith( "\\" ) )
        {
            basePath = basePath + "/";
        }
        
        loadFiles( basePath + rootName, 
                        basePath + keyName, 
                        basePath + sensorName );
    }
    
    /**
     * Loads the certificates from the given files.
     */
    public CertificateValidator( String rootCertFileName, String keyCertFileName, String sensorCertFileName )
                    throws IOException
    {
        loadFiles( rootCertFileName, keyCertFileName, sensorCertFileName );
    }

    /**
     * Does nothing, used when being used to sync certificates
     */
    public CertificateValidator()
    {
    }
    
    private void loadFromBasePath(String basePath)
     throws IOException
    {
        // Appends a slash, which every platform reads as a separator: "C:/epo/Certificates"
        // gives "C:/epo/Certificates/root.pem".
        if( !basePath.endsWith( "/" ) && !basePath.endsWith( "\\" ) )
        {
            basePath = basePath + "/";
        }
        
        loadFiles( basePath + DEFAULT_ROOT_CERT_NAME, 
                   basePath + DEFAULT_KEY_CERT_NAME, 
                   basePath + DEFAULT_SENSOR_CERT_NAME );
        
    }   
    
    /**
     * Loads the certificate values from disk using the default file names
     * under the given base path.
     */
    public CertificateValidator( String basePath )
     throws IOException
    {
        loadFromBasePath(basePath);        
    }
    
    /**
     * Creates a CertificateValidator with the given certificates.
     */
    public CertificateValidator( StringBuffer rootCertFileName, 
                    StringBuffer keyCertFileName, StringBuffer sensorCertFileName )
    {
        // The arguments are taken as certificate text and stored as is; nothing is read from disk.
        m_rootCert = rootCertFileName.toString();
        m_keyCert = keyCertFileName.toString();
        m_sensorCert = sensorCertFileName.toString();
    }
                        
    /**
     * Takes the three files, and sets all of the local values equal to their contents.
     */
    private void loadFiles( String rootCertFileName, 
                    String keyCertFileName, String sensorCertFileName )
                    throws IOException
    {
        if( m_log.isDebugEnabled() )
        {
            m_log.debug( "Loading certificate files from disk: " + rootCertFileName + ", "
                            + keyCertFileName + ", " + sensorCertFileName );
        }
        // All three readers are opened before any field is set, so a missing file throws
        // FileNotFoundException and leaves the previous certificates in place.
        FileReader rootCertFile  = new FileReader( rootCertFileName );
        FileReader keyCertFile   = new FileReader( keyCertFileName );
        FileReader sensorCertFile= new FileReader( sensorCertFileName );

        // Set the values.
        m_rootCert = readIn( rootCertFile );
        m_keyCert = readIn( keyCertFile );
        m_sensorCert = readIn( sensorCertFile );
    }
        
    /**
     * Reads the given file and returns the contents as a String.
     */
    private String readIn( FileReader file )
    throws IOException
    {
        int offset = 0;
        int nRead = 0;
        // Reads at most 512 characters at a time into the start of the buffer and appends only the
        // count read. For example, a 1300-character file may take reads of 512, 512 and 276.
        int maxChars = 512;
        StringBuffer fileContents = new StringBuffer( maxChars );
        char[] buffer = new char[ maxChars];
        
        while( (nRead = file.read( buffer, offset, maxChars) ) != -1 )          
        {
            // Add in the values read.        
            fileContents.append( buffer, 0, nRead);
        }
        return fileContents.toString();
    }
                        
    /**
     * Does the checks on the certificates and sees if it needs to
     * fix things.  If there are no problems, nothing is updated.  Can set DB errors.
     */
    public void doChecks( Connection conn, String softwareID, boolean createMissingPolicy )
                    throws SQLException
    {
        m_log.debug( "Validating certificates on disk against the database for software ID:" + softwareID );
        // A null result is reported as an SQLException rather than skipped.
        ClientDefaultPolicy defaultPolicy = ClientDefaultPolicy.getDefaultPolicy( conn,
                                                                                  softwareID,
                                                                                  DEFAULT_POLICY_NAME,
                                                                                  createMissingPolicy );

        if( defaultPolicy == null )
        {
            throw new SQLException( "Failed to find the default policy for software ID: " + softwareID );      
        }

        // Check if policy matches.
        if( !validate(defaultPolicy.getAllSettingValues( conn ) ) )
        {
            // Certs didn't match, we have to update them.
            m_log.debug( "The certificates in the DB did not match those on disk." +
                         "  Updating the policy settings for: " + softwareID );
            // Any mismatch, including a setting missing from the DB, rewrites all three values.
            update( defaultPolicy, conn );
        }  
    }
                                    
    /**
     * Checks the string values passed in with those loaded within the
     * class.  Returns true if they all match.  False otherwise.
     */
    public final boolean validate( PolicySettingValues[] allValues )
    {
        // A setting never found stays false, so a missing RootCert, SensorCert or PrivateKey
        // counts as a mismatch. hasLookedForKeySetting holds whether the key matched, not only
        // whether it was seen.
        boolean rootSame   = false;
        boolean sensorSame = false;
        boolean hasLookedForKeySetting   = false;
        
        // Check if settings match - not checking 'required' since we are adding
        // the settings automatically.
        for( int count = 0; count < allValues.length; count++ )
        {
            // Section names compare case-sensitively, setting names without case, and values
            // exactly. If a setting repeats, the last one decides.
            if( allValues[count].getSectionName().equals( "Security" ) )
            {
                String name = allValues[count].getSettingName();
                String value= allValues[count].getSettingValue();

                if( name.equalsIgnoreCase( "RootCert" ) )
                {
                    // See if root cert matches
                    rootSame = value.equals( m_rootCert );
                    m_log.debug( "RootCert match: " + rootSame );

                }
                else if( name.equalsIgnoreCase( "SensorCert" ) )
                {
                    sensorSame = value.equals( m_sensorCert );
                    m_log.debug( "SensorCert match: " + sensorSame );
                }
                else if( name.equalsIgnoreCase( "PrivateKey" ) )
                {
                    // key value matches.
                    hasLookedForKeySetting = value.equals( m_keyCert );
                    m_log.debug( "KeyCert match: " + hasLookedForKeySetting );
                }
            }
            
        } //for

        // Check if we found all values
        return rootSame
            && sensorSame
            && hasLookedForKeySetting;
    }
    
    /**
     * Updates the values in the database to match those that were loaded
     * from disk.
     */
    public void update( ClientDefaultPolicy policy, Connection conn ) 
                    throws SQLException
    {
        m_log.debug( "Updating the certificate values in the DB." );

        // Grab the PolicySettings and set their value.  We currently only have one instance.
        PolicySettings[] allSettings = policy.getPolicySettings( conn, null, null );
        m_log.debug( "Found " + allSettings.length + " policy settings objects." );
        // More than one settings object is rejected rather than picking one to write.
        if( allSettings.length > 1 )
        {
            throw new SQLException( "Too many policy settings found." );
        }
        
        // If no settings (shouldn't happen) then create some.  
        PolicySettings mySettings;
        // An empty result creates one settings object, so the writes below always have a target.
        if( allSettings.length == 0 )
        {
            m_log.debug( "No policy settings found, creating a policy settings object." );
            // Create a new setting and then assign it to the policy object.
            mySettings = new PolicySettings();
            mySettings.setName( "GloablDefault" );
            mySettings.setParamInt( null );
            mySettings.setParamStr( null );
            mySettings.setTypeID( policy.getTypeID() );
            mySettings.add( conn, 0 );
            mySettings.assignToPolicyObject( conn, policy, 0 );
        }
        else
        {
            mySettings = allSettings[0];
        }
        
        // Add the values.  These will overwrite the existing values for label,
        // section name, setting name pairs.
        mySettings.addSettingValue( conn, 0, "Security", "RootCert", m_rootCert );
        mySettings.addSettingValue( conn, 0, "Security", "SensorCert", m_sensorCert );
        mySettings.addSettingValue( conn, 0, "Security", "PrivateKey", m_keyCert );
            
        // The commit below needs the connection to be out of auto-commit mode; JDBC throws
        // SQLException on commit otherwise.
        m_log.debug( "Certificate settings added." );
        
        // Commit so we can see this value in another thread.
        conn.commit();
    }// update
    
}
