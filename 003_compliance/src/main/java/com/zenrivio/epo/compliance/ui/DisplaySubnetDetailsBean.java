package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;

/**
 * Bean which loads a subnet's data into the view.
 */
public class DisplaySubnetDetailsBean
    extends SnowcapPropPage
{
    /**
     * Also what getActionName returns, so the page posts back to this action.
     */
    public static final String ACTION_STRING = "displaysubnetdetails.do";

    protected String getActionName()
    {
        return ACTION_STRING;
    }

    /**
     * Request parameter that carries the ID of the subnet to show.
     */
    protected String getClickedIDParam()
    {
        return "subnetId";
    }

    protected String getIndexParam()
    {
        return "subnetDetailsIndex";
    }

    protected Class getBeanClass()
    {
        // getClass() rather than a fixed class, so a subclass reports itself.
        return getClass();
    }

    protected PropDisplayInterface getPropDisplay(EpoUser user)
    {
        return Server.getPropDisplayFactory()
            .createPropDisplay(Network.class, user);
    }

    protected String getPropertyTableName()
    {
        return "subnetDetails";
    }

    protected String getPostPropertyTableName()
    {
        return "subnetDetailsPostProps";
    }

    protected String getNextPage()
    {
        return "subnetdetails.jsp";
    }
    
    protected String getBaseStringKey() 
    {
        return "displaysubnetdetailsbean";
    }

    /**
     * Performs special processing on the networks displayed in order to display
     * calculated values if they exist but are not set. If no imported NumSensors
     * is found, one is generated and the properties are recalculated.
     * 
     * @param conn Database connection.
     * @param obj DatabaseObject that the data will be obtained from.
     * @throws Exception On error.
     */
    protected void calculateProperties(Connection conn, DatabaseObject obj)
        throws Exception
    {
        // The cast holds because this page is set up for Network objects, as getPropDisplay shows.
        Network net = (Network) obj;
        ResultSet rs = null;

        // The first pass uses only the stored values; sensors are counted in the database only if
        // the calculated count is still zero afterwards.
        net.calculateProperties(System.currentTimeMillis(),
            Server.getConfiguration().getSensorWindow(), false);

        // calculate the number of sensors in the subnet
        if(net.getNumSensorsCalculated() == 0)
        {
            // if there were no results from the import and no values
            // have been calculated, then run the calculations
            StringBuffer sql = new StringBuffer();
            // Counts all sensors in this subnet and takes the latest communication time among
            // them.
            sql.append("select count(*) as NumSensors, max(LastCommunicationTime) as LastCommTime")
                .append(" from Sensors");
            sql.append(" where NetworkId='").append(net.getId()).append("'");
            rs = conn.createStatement().executeQuery(sql.toString());
            if(rs != null && rs.next())
            {
                // With no sensors the count is zero again and max() gives null, so the calculated
                // time becomes null.
                net.setNumSensorsCalculated(rs.getInt(1));
                net.setLastComTimeCalculated(rs.getTimestamp(2));
            }

            // now recalculate with the calculated values set
            net.calculateProperties(System.currentTimeMillis(),
                    Server.getConfiguration().getSensorWindow(), false);
        }
    }

    /**
     * Adds a sensor list at the bottom of the property table.
     * 
     * @param obj The subnet this is for.
     * @param disp The prop Display.
     * @param req Http request.
     * @return String markup to be added to the page after the table.
     * @throws Exception On error getting the sensors from the database.
     */
    protected String doPostTableStuff(DatabaseObject obj,
                                      PropDisplayInterface disp,
                                      HttpServletRequest req) throws Exception
    {
        Connection conn = null;
        Sensor[] sensors = null;
        ResultSet rs = null;
        String lang = null;

        Network net = (Network)obj;

        StringBuffer ret = new StringBuffer();

        // Read once so every sensor row is judged against the same window.
        long sensorWindow = Server.getConfiguration().getSensorWindow();

        lang = UserUtil.getLanguageForUser(req);

        try
        {
            // Only the sensor list is read; the connection is closed before any markup is built.
            conn = Server.getDb().getConnection();

            sensors = Sensor.getByNetworkID(conn, net.getId());
        }
        finally
        {
            DatabaseUtil.close(conn);
        }


        // now show a user-friendly version of the sensors

        ret.append("<h5>")
           .append(Resource.getString("jsputil_sensors", lang))
           .append("</h5>");
        HtmlTable table = new HtmlTable();
        HtmlTableHeader header = table.getHeader();

        header.addCell(Resource.getString("jsputil_status", lang));
        header.addCell(Resource.getString("jsputil_hostname", lang));
        header.addCell(Resource.getString("jsputil_ip_address", lang));
        header.addCell(Resource.getString("jsputil_mac_address", lang));
        header.addCell(Resource.getString("jsputil_last_sensor_comm", lang));

        // addSensors must add cells in the order of the five header cells above: status, host
        // name, IP address, MAC address, last communication.
        addSensors(sensors, table, sensorWindow, lang);

        ret.append(table.getHtml(lang));

        // now add the name and mask to the title
        req.setAttribute("NetworkAddress", net.getNetworkAddress());
        req.setAttribute("NetworkMask", net.getSubnetMask());
        // set the ID so that the name may be used for custom properties
        req.setAttribute("subnetId", Integer.toString(net.getId()));
        req.setAttribute("NetworkAddress", net.getNetworkAddress());

        return ret.toString();
    }

    /**
     * Gets the column IDs for this entity.
     *
     * @return The list of column IDs.
     */
    protected int[] getColumns()
    {
        // The order here is the order of the property rows; column 2 is the one getPropCellMarkup
        // turns into an editable name field.
        return new int[]{
            10,
            8,
            9,
            -1,
            7,
            2
        };
    }

    /**
     * Gets the markup for the header cells of the subnet table.
     * 
     * @param col The column to get the markup for.
     * @param defaultMarkup Markup that the method by default will use.
     * @param obj The subnet.
     * @param lang Language.
     * @return string The markup for the cell.
     */
    protected String getHeaderCellMarkup(int col, String defaultMarkup,
        DatabaseObject obj, String lang)
    {
        // Header cells are passed through unchanged.
        String ret = defaultMarkup;

        return ret;
    }

    /**
     * Gets the markup for the body cells of the subnet table.
     * 
     * @param col The column to get the markup for.
     * @param defaultMarkup Markup that the method by default will use.
     * @param obj The subnet.
     * @param lang Language.
     * @return string The markup for the cell.
     */
    protected String getPropCellMarkup(int col, String defaultMarkup,
        DatabaseObject obj, String lang)
    {
        String ret = defaultMarkup;

        Network net = (Network)obj;

        switch(col)
        {
            // editable subnet name
            case 2:
                String subnetName = ret;
                // Default markup containing &nbsp; is treated as having no name, so the text box
                // starts blank.
                if(subnetName.indexOf("&nbsp;") != -1)
                {
                    subnetName = "";
                }

                // Save calls updateSubnetName with this subnet's ID; the field's current value is
                // what gets saved.
                ret = "<input type='text' size=16 name='subnetName' id='subnetName' " +
                        "onkeypress='validateString(event);' onkeyup='blankInvalidString(event);' value='" +
                        subnetName + "'></input> " +
                        "<img src='images/px_trans.gif' height=1 width=3 border=0> " +
                        "<input type='button' class='clsBtn' " +
                        "value='" + Resource.getString("jsputil_save", lang) + "' " +
                        "onclick='updateSubnetName(" + net.getId() + ")'></input>";

                break;
        }

        return ret;
    }

    /**
     * Adds the specified Sensor's data to the HtmlTable.
     * 
     * @param sensors Sensor array.
     * @param table HtmlTable that the data will be added to.
     * @param window Sensor window, in milliseconds.
     * @param lang Language.
     * @throws Exception On error.
     */
    private void addSensors(Sensor[] sensors, HtmlTable table, long window,
                             String lang)
        throws Exception
    {
        HtmlTableRow row = null;

        // A null array leaves the table with only its header.
        if(sensors != null)
        {
            // Cut-off for inactive sensors: with a window of 600000 ms and a current time of
            // 1000000, any sensor last heard from before 400000 is shown as inactive.
            Timestamp windowTime = new Timestamp(System.currentTimeMillis() - window);

            for(int i = 0; i < sensors.length; i++)
            {
                boolean active = Server.getActiveSensorTable().isSensorActive(sensors[i].getNetworkID(),
                    sensors[i].getId());
                // The age check comes first, so a sensor past the window is shown as inactive even
                // when the active sensor table lists it.
                if(sensors[i].getLastCommunicationTime().compareTo(windowTime) < 0)
                {
                    row = table.addRow(3);
                    row.addCell(Resource.getString("jsputil_inactive_sensor", lang));
                }
                else if (active)
                {
                    row = table.addRow(8);
                    row.addCell(Resource.getString("jsputil_active_sensor", lang));
                }
                else
                {
                    row = table.addRow(4);
                    row.addCell(Resource.getString("jsputil_passive_sensor", lang));
                }

                row.addCell(StringUtil.safeHtml(sensors[i].getSensorName()));
                row.addCell(StringUtil.safeHtml(sensors[i].getIpAddress()));
                row.addCell(StringUtil.safeHtml(StringUtil.formatMAC(sensors[i].getMAC())));
                row.addCell(StringUtil.formatDateTime(sensors[i].getLastCommunicationTime()));
            }
        }
    }

    /**
     * Subnet detail pages can never be dismissed.
     */
    protected boolean isDismissed(DatabaseObject obj)
    {
        return false;
    }
}
