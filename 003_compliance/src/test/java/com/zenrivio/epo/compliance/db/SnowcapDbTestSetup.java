/*
 * Test setup for the compliance database that also opens a second, EPO database from the same
 * log4j properties and gives it its own validation query. The leaked-connection check covers both
 * databases, and cleanup closes the EPO one. A schema version mismatch is recorded as a test
 * failure instead of being thrown.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.db.base.Queries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestResult;

public class SnowcapDbTestSetup
	extends DatabaseTestSetup
{
    public String getConfigFilename() { return( "Unittest.properties" ); }
    public String getValidationQuery()
    { return( Queries.VALIDATE_SNOWCAP_DB ); }
    public String name() { return( "compliance" ); }


    //--- Utility methods ---

    public void ensureAllConnectionsClosed( Test test,  TestResult result )
    {
        super.ensureAllConnectionsClosed( test, result );
        // The EPO database is checked under its own label, separately from the base database.
        ensureAllConnectionsClosed( "EPO", getEpoDatabase(), test, result );
    }

    public boolean testSchemaVersion( Test test, TestResult result )
    {
	boolean res = true;

	try {
	    SchemaVersion.verifyDbSchemaVersion( getDatabase() );
	}
	catch( SchemaVersionException e ) {
	    // The mismatch is added to the TestResult as a failure, and false tells the caller the
	    // check did not pass.
	    result.addFailure( test, new AssertionFailedError( e.toString() ) );
	    res = false;
	}

	return( res );
    }


    //--- Additional Database connections and info ---

    public String getEpoValidationQuery() { return( Queries.VALIDATE_EPO_DB ); }
    public Connection getEpoConnection()
	throws SQLException
    { assert( isSetup() ); return( m_epoDb.getConnection() ); }
    public Database getEpoDatabase()
    { assert( isSetup() ); return( m_epoDb ); }
    public void additionalSetup( Properties log4jProps )
	throws java.lang.Exception
    {
	// Establish the additional databases, and validate them

	m_epoDb = new Database( log4jProps, "epo", Queries.VALIDATE_EPO_DB );
    }
    protected void additionalCleanup()
    {
	// The null check lets cleanup run even when additionalSetup never created the database, and
	// nulling the field stops a second call from closing it twice.
	if( m_epoDb != null ) {
	    m_epoDb.close();
	    m_epoDb = null;
	}
    }


    /**
       EPO Database
    */

    private Database m_epoDb = null;
}
