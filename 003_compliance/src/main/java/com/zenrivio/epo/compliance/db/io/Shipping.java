package com.zenrivio.epo.compliance.db.io;

import com.zenrivio.epo.compliance.db.SchemaVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * A kind of data that can be exported from and imported into the compliance database. The data
 * travels as a list of records; the Docks it is handed decides the file format.
 */
public interface Shipping
{
    /**
     * Reads records in the dock's format and stores them in the database.
     *
     * @param in    the data to import
     * @param dock  the format of the data
     * @throws IOException if the data cannot be read
     * @throws SQLException if the data cannot be stored
     * @throws ParseException if the data is not in the dock's format or lacks a required value
     * @throws SchemaVersionException if the data was exported with another schema version
     */
    public void Import(InputStream in, Docks dock)
        throws IOException, SQLException, ParseException, SchemaVersionException;

    /**
     * Reads the records from the database and writes them in the dock's format.
     *
     * @param out   receives the data
     * @param dock  the format of the data
     * @throws IOException if the data cannot be written
     * @throws SQLException if the data cannot be read
     */
    public void Export(OutputStream out, Docks dock) throws IOException, SQLException;

    /**
     * @return the name of this kind of data, e.g. "exceptions"
     */
    public String getExportType();
}
