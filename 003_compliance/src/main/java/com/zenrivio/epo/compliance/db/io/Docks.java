package com.zenrivio.epo.compliance.db.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;

/**
 * A file format for exported data. The data is a list of records, each a Map from field name to
 * text value, in field order; the export type names the kind of data and the schema version
 * tells which database the data came from.
 */
public interface Docks
{
    /**
     * Sets the name of the kind of data written and expected, e.g. "exceptions".
     */
    public void SetExportType(String exportType);

    /**
     * @return the name of the kind of data written and expected
     */
    public String GetExportType();

    /**
     * Writes the records, marked with the export type and the current schema version.
     *
     * @param out       receives the data; flushed, not closed
     * @param records   Map objects from field name to value
     * @throws IOException
     */
    public void Unload(OutputStream out, List records) throws IOException;

    /**
     * Reads the records.
     *
     * @param in the data; not closed
     * @return Map objects from field name to value
     * @throws IOException if the data cannot be read
     * @throws ParseException if the data is not of this format and export type
     */
    public List Load(InputStream in) throws IOException, ParseException;

    /**
     * @return the schema version the data read by Load was written with
     */
    public int GetSchemaVersion();
}
