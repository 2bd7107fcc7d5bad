package com.zenrivio.epo.core.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The database settings of the server's server.ini, read when epo.use.server.ini is true. The file
 * is an INI file; the keys are read from any section, their case not significant:
 * DbServer, DbName, DbUserName, DbPassword, DbInstance, DbDomain and AppServerIP.
 */
public class EpoServerIni
{
    private final Map m_values = new HashMap();

    /**
     * Reads the file.
     *
     * @param path the server.ini file
     * @throws IOException if it can't be read
     */
    public EpoServerIni(String path) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(path));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith(";") && !line.startsWith("["))
                {
                    m_values.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    public String getDbServer()
    {
        return get("DbServer");
    }

    public String getDbName()
    {
        return get("DbName");
    }

    public String getUserName()
    {
        return get("DbUserName");
    }

    /**
     * @return the database password; this build reads it as the file holds it, in plain text (the
     *         installer's password cipher is not part of it)
     */
    public String getDecryptedPassword()
    {
        return get("DbPassword");
    }

    public String getDbInstance()
    {
        return get("DbInstance");
    }

    public String getDomain()
    {
        return get("DbDomain");
    }

    public String getAppServerIP()
    {
        return get("AppServerIP");
    }

    /**
     * @return the key's value, or "" when the file doesn't have it
     */
    private String get(String key)
    {
        String value = (String) m_values.get(key.toLowerCase());
        return (value == null) ? "" : value;
    }
}
