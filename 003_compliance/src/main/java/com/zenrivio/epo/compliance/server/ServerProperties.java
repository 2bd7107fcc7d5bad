package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.util.FileUtil;
import com.zenrivio.epo.core.util.thread.FileBiff;
import com.zenrivio.epo.core.util.thread.FileChangeListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/** This class holds the server properties that can change. */
public class ServerProperties extends Properties implements FileChangeListener {
  private static final Logger m_log = Logger.getLogger(ServerProperties.class);

  // Name of the Server configuration file name.
  public static final String SERVER_CONFIG_FILENAME = "ComplianceServer.properties";

  private URL m_filename =
      null;
  private boolean m_init = false;

  public ServerProperties() {
  }

  /**
   * Looks the file up on the class path every time, so m_filename becomes null if the file is
   * absent.
   */
  private void findPropertiesFile() {
    m_filename = ServerProperties.class.getClassLoader().getResource(
        SERVER_CONFIG_FILENAME);
  }

  /**
   * Loads the server properties from the server configuration file, reloading
   * it if necessary.
   */
  public void loadProperties() throws Exception {
    findPropertiesFile(); // in case it has changed

    if (m_filename != null) {
      // Load the server properties file
      m_log.info(Resource.formatString("serverproperties_loading", m_filename
          .getFile()));

      InputStream stream = m_filename.openStream();

      if (stream != null) {
        // Properties.load adds to the existing entries, so keys removed from the file keep their
        // old values after a reload.
        try {
          load(stream);
          m_init = true;
        } finally {
          stream.close();
        }
      }
    }

    // Once any load has succeeded, m_init stays true, so a later reload that finds no file returns
    // quietly instead of throwing.
    if (!m_init)
      throw new ServerInitException(Resource.formatString(
          "server_template_load_config_failed", SERVER_CONFIG_FILENAME));

  }

  /**
   * Sets up listener for this file for any changes to it. If it changed we'll
   * pick it up for the next retrival.
   */
  public void setupChangeListeners(FileBiff fileChangeMonitor) throws Exception {
    // Loads first if needed, because the watch needs the file's path from m_filename.
    if (!m_init)
      loadProperties();
    fileChangeMonitor.addChangeListener(FileUtil.getFileName(m_filename), 1000L, this);
  }

  public void onFileChanged(String filename) {
    // reload the file if it changed
    try {
      m_log.info(Resource.getString("serverproperties_reloading"));

      loadProperties();
      // Pushes the reloaded values to Server only after a successful load. A failed load skips
      // this and leaves the previous values in place.
      Server.setGeneralProperties(this);
    }
    catch (Exception e) {
      m_log.error(Resource.formatString("serverproperties_loadfailed",
          m_filename.getFile()), e);
    }
  }
}
