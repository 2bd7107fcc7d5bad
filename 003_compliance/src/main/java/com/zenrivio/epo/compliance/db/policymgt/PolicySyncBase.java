package com.zenrivio.epo.compliance.db.policymgt;

import com.zenrivio.epo.common.policy.db.PolicySettings;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.util.thread.FileBiff;
import com.zenrivio.epo.core.util.thread.FileChangeListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base for a policy file loader. The shared instance reads the file, writes its settings to the
 * database, and is then told of file changes.
 */
public abstract class
PolicySyncBase
    implements FileChangeListener
{
    /**
     * Load and setup policy parse events.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public abstract
    void        loadFile()
                    throws  IOException,
                            ParserConfigurationException,
                            SAXException;

    /** Encapsulate a policy setting in the DB.
     *
     * @param thePolicySetting Encapsulated policy setting object.
     * @throws SQLException
     */
    public abstract
    void        setPolicyValues(PolicySettings thePolicySetting)
                    throws SQLException;

    /** The URL of the file we want to check for changes.
     *
     * @return URL of the file we want to check for changes.
     */
    public abstract
    URL         getFileUrl();
    /*
     * The instance.
     */
    private static
    PolicySyncBase      m_singleton = null;

    private URL         m_fileUrl;

    /** The instance made becomes the shared instance that init sets up. */
    protected           PolicySyncBase()
    {
        m_singleton = this;
    }

    /** Only call this once.
     *
     * @param database Database.
     * @param biff Interface to check for changes in the file.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws SQLException
     */
    public final
    static
    void                init(
                            Database        database,
                            FileBiff        biff)
                                throws  IOException,
                                        ParserConfigurationException,
                                        SAXException,
                                        SQLException
    {
        /* Guard against concurrent startup calls. */
        synchronized (m_singleton)
        {
            // The database is set before the first update, which writes values. Change listeners
            // are added only after that update returns, so a failed first load leaves nothing
            // watching the file.
            m_singleton.setDb(database);

            m_singleton.doUpdate();
            m_singleton.setupChangeListeners(biff);

        } /* synchronized (m_singleton) */
    }

    /** @return The singleton instance. */
    public final
    static
    PolicySyncBase      instance()
    {
        synchronized (m_singleton)
        {
            return m_singleton;
        }
    }

    private Database       m_db = null;

    protected void         setDb(Database database)
    {
        m_db = database;
    }

    /**
     * Listen for changes to the file.
     * @param biff              File change checker.
     * @throws FileNotFoundException
     */
    private
    void                    setupChangeListeners(FileBiff biff)
                                throws FileNotFoundException
    {
        /* Check the file for changes every 5 seconds. */
        biff.addChangeListener(
                                getFileUrl().getFile(),
                                5 * 1000l,
                                (FileChangeListener) this);
    }

    /**
     * Loads the file, then processes it, under this instance's lock, so two updates never overlap.
     */
    public void
    doUpdate()
        throws  SQLException,
                IOException,
                ParserConfigurationException,
                SAXException
    {
        synchronized (this)
        {
            try
            {
                /* Load the file before updating database values. */
                loadFile();

                /* Top level call for work processing. */
                doPolicyStuff();

            } finally {
                // Wakes threads waiting on this instance even when loading throws.
                notifyAll();
            }
        }
    }

    /** Processes policy information; currently does nothing.
     *
     * @throws SQLException
     */
    private
    void                doPolicyStuff()
                            throws SQLException
    {
    }
}
