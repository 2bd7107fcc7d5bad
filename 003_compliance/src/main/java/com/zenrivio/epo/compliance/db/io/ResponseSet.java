package com.zenrivio.epo.compliance.db.io;

import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of automatic responses with their actions, as exported to and imported from a file.
 * In the file each action is kept as its type and its settings (name and value, as stored in
 * ActionSettings), so it is rebuilt through the ActionFactory of the server it is imported into.
 * <p>
 * Binary form (java.io.DataOutput): the text "ResponseSet", the number of responses, then for
 * each response its name, enabled flag, condition, event type and number of actions, then for
 * each action its type, number of settings and each setting's name and value.
 */
public class ResponseSet
{
    /**
     * The text the binary form starts with.
     */
    public static final String MAGIC = "ResponseSet";

    public ResponseSet()
    {
    }

    /**
     * Loads all responses of the database, in their order, with their actions.
     *
     * @param con       a connection to the compliance database
     * @param factory   builds the actions from their types
     * @throws SQLException
     * @throws ActionFactoryException if an action type is unknown
     * @throws ActionPropertyException if an action setting cannot be read
     */
    public void load(Connection con, ActionFactory factory)
        throws SQLException, ActionFactoryException, ActionPropertyException
    {
        m_responses.clear();
        ResponseDatabaseObject[] responses = ResponseDatabaseObject.getAllInOrder(con);
        for (int i = 0; i < responses.length; i++)
        {
            Entry entry = new Entry(responses[i]);
            ActionBase[] actions = ActionBase.getByResponseId(con, responses[i].getId(), factory);
            for (int j = 0; j < actions.length; j++)
            {
                String[][] settings = new String[actions[j].getNumProperties()][2];
                for (int k = 0; k < settings.length; k++)
                {
                    settings[k][0] = actions[j].getPropertyName(k + 1);
                    settings[k][1] = actions[j].getPropertyAsString(k + 1);
                }
                entry.m_actionTypes.add(actions[j].getType());
                entry.m_actionSettings.add(settings);
            }
            m_responses.add(entry);
        }
    }

    /**
     * Adds the responses to the database after the ones there, with new ids, and commits.
     *
     * @param con a connection to the compliance database
     * @throws SQLException
     * @throws ActionFactoryException if an action type is unknown on this server
     * @throws ActionPropertyException if an action setting does not fit its action
     */
    public void save(Connection con)
        throws SQLException, ActionFactoryException, ActionPropertyException
    {
        ActionFactory factory = new ActionFactory(con);
        for (int i = 0; i < m_responses.size(); i++)
        {
            Entry entry = (Entry)m_responses.get(i);
            ResponseDatabaseObject resp = new ResponseDatabaseObject();
            resp.setName(entry.m_response.getName());
            resp.setEnabled(entry.m_response.isEnabled());
            resp.setCondition(entry.m_response.getCondition());
            resp.setEventType(entry.m_response.getEventType());
            ResponseDatabaseObject.add(con, true, resp);

            for (int j = 0; j < entry.m_actionTypes.size(); j++)
            {
                ActionBase action = factory.create((String)entry.m_actionTypes.get(j));
                String[][] settings = (String[][])entry.m_actionSettings.get(j);
                for (int k = 0; k < settings.length; k++)
                {
                    try
                    {
                        action.setPropertyAsString(settings[k][0], settings[k][1]);
                    }
                    catch (ActionPropertyException e)
                    {
                        throw e;
                    }
                    catch (Exception e)
                    {
                        throw new ActionPropertyException(e);
                    }
                }
                action.setResponseId(new Integer(resp.getId()));
                action.add(con);
            }
        }
        con.commit();
    }

    /**
     * @return the set in its binary form
     * @throws IOException
     */
    public byte[] saveToBinary() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeUTF(MAGIC);
        out.writeInt(m_responses.size());
        for (int i = 0; i < m_responses.size(); i++)
        {
            Entry entry = (Entry)m_responses.get(i);
            out.writeUTF(nonNull(entry.m_response.getName()));
            out.writeBoolean(entry.m_response.isEnabled());
            out.writeUTF(nonNull(entry.m_response.getCondition()));
            out.writeInt(entry.m_response.getEventType());
            out.writeInt(entry.m_actionTypes.size());
            for (int j = 0; j < entry.m_actionTypes.size(); j++)
            {
                String[][] settings = (String[][])entry.m_actionSettings.get(j);
                out.writeUTF((String)entry.m_actionTypes.get(j));
                out.writeInt(settings.length);
                for (int k = 0; k < settings.length; k++)
                {
                    out.writeUTF(settings[k][0]);
                    out.writeUTF(nonNull(settings[k][1]));
                }
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Reads a set from its binary form.
     *
     * @param data the binary form, as saveToBinary wrote it
     * @return the set
     * @throws IOException if the data is not a response set
     */
    public static ResponseSet loadFromBinary(byte[] data) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (!MAGIC.equals(in.readUTF()))
        {
            throw new IOException("The data is not a response set.");
        }

        ResponseSet set = new ResponseSet();
        int numResponses = in.readInt();
        for (int i = 0; i < numResponses; i++)
        {
            ResponseDatabaseObject resp = new ResponseDatabaseObject();
            resp.setName(in.readUTF());
            resp.setEnabled(in.readBoolean());
            resp.setCondition(in.readUTF());
            resp.setEventType(in.readInt());
            Entry entry = new Entry(resp);

            int numActions = in.readInt();
            for (int j = 0; j < numActions; j++)
            {
                entry.m_actionTypes.add(in.readUTF());
                String[][] settings = new String[in.readInt()][2];
                for (int k = 0; k < settings.length; k++)
                {
                    settings[k][0] = in.readUTF();
                    settings[k][1] = in.readUTF();
                }
                entry.m_actionSettings.add(settings);
            }
            set.m_responses.add(entry);
        }
        return set;
    }

    private static String nonNull(String s)
    {
        return (s == null) ? "" : s;
    }

    /**
     * One response, the types of its actions and their settings.
     */
    private static class Entry
    {
        Entry(ResponseDatabaseObject response)
        {
            m_response = response;
        }

        ResponseDatabaseObject m_response;
        List m_actionTypes = new ArrayList();
        List m_actionSettings = new ArrayList();
    }

    private List m_responses = new ArrayList();
}
