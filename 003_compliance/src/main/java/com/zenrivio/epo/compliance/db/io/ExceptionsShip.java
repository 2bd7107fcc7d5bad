package com.zenrivio.epo.compliance.db.io;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.SchemaVersion;
import com.zenrivio.epo.compliance.db.SchemaVersionException;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exceptions: the machines marked as exceptions, which are never counted as rogue. A record
 * holds the machine's MAC, IP address, NetBIOS name, DNS name and comments. On import a known
 * machine (same MAC) is marked as an exception and any other is added as one.
 */
public class ExceptionsShip implements Shipping
{
    public static final String EXPORT_TYPE = "exceptions";

    public static final String FIELD_MAC = "MAC";
    public static final String FIELD_IP_ADDRESS = "IPAddress";
    public static final String FIELD_NETBIOS_NAME = "NetbiosName";
    public static final String FIELD_DNS_NAME = "DnsName";
    public static final String FIELD_COMMENTS = "Comments";

    public String getExportType()
    {
        return EXPORT_TYPE;
    }

    public void Export(OutputStream out, Docks dock) throws IOException, SQLException
    {
        Host[] hosts;
        Connection conn = null;
        try
        {
            conn = Server.getDb().getConnection();
            hosts = Host.getByQuery(conn,
                "select * from Hosts where Exception=1 and Deleted=0 order by MAC");
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        List records = new ArrayList();
        for (int i = 0; i < hosts.length; i++)
        {
            Map record = new LinkedHashMap();
            record.put(FIELD_MAC, hosts[i].getMAC());
            record.put(FIELD_IP_ADDRESS, hosts[i].getNetworkAddress());
            record.put(FIELD_NETBIOS_NAME, hosts[i].getNetbiosName());
            record.put(FIELD_DNS_NAME, hosts[i].getDnsName());
            record.put(FIELD_COMMENTS, hosts[i].getComments());
            records.add(record);
        }

        dock.Unload(out, records);
    }

    public void Import(InputStream in, Docks dock)
        throws IOException, SQLException, ParseException, SchemaVersionException
    {
        List records = dock.Load(in);
        if (dock.GetSchemaVersion() != SchemaVersion.DB_SCHEMA_VERSION)
        {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_mismatch",
                new Object[] { Integer.toString(SchemaVersion.DB_SCHEMA_VERSION),
                               Integer.toString(dock.GetSchemaVersion()) }));
        }

        Connection conn = null;
        try
        {
            conn = Server.getDb().getConnection();
            for (Iterator i = records.iterator(); i.hasNext(); )
            {
                importRecord(conn, (Map)i.next());
            }
            conn.commit();
        }
        catch (SQLException e)
        {
            DatabaseUtil.rollback(conn);
            throw e;
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Marks the machine of a record as an exception, adding it if it is not known.
     */
    private void importRecord(Connection conn, Map record) throws SQLException, ParseException
    {
        String mac = field(record, FIELD_MAC);
        if (mac.length() != Host.MAX_LEN_MAC)
        {
            throw new ParseException("Bad or missing " + FIELD_MAC + " in an exception: " + mac, 0);
        }

        Host[] known = Host.getByMAC(conn, mac);
        if (known.length > 0)
        {
            for (int i = 0; i < known.length; i++)
            {
                Host.setExceptionStatus(conn, known[i].getId(), true);
            }
        }
        else
        {
            Host h = new Host(mac, field(record, FIELD_IP_ADDRESS),
                              field(record, FIELD_NETBIOS_NAME), field(record, FIELD_DNS_NAME));
            h.setComments(field(record, FIELD_COMMENTS));
            h.setException(true);
            h.add(conn, true);
        }
    }

    /**
     * @return the field's value, or "" if the record lacks it
     */
    private static String field(Map record, String name)
    {
        String value = (String)record.get(name);
        return (value == null) ? "" : value;
    }
}
