/*
 * Holds a property table for each event id: a Hashtable of names to values, keyed by the id
 * string. One of three load methods fills it, from lines of the form id :: name :: value read
 * through a Reader or a named file, or from the event categories read over a database connection.
 * getProperties never returns null, because ids without a table get a shared placeholder. The main
 * method builds the tables from a database and writes the result to standard output.
 */
package com.zenrivio.epo.utility;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.Queries;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.db.EventCategory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventIdDatabase implements Serializable {
  private static final Logger    m_log                 = Logger.getLogger(EventIdDatabase.class);
  final String                   EVENTID_UNKNOWN       = "UNKNOWN EVENT ID";
  /**
   * Maps each event id to its own Hashtable of property names and values; setEventIds replaces it
   * wholesale and may set it to null, which getProperties treats like an empty map.
   */
  Hashtable                      eventIds              = new Hashtable();
  Hashtable                      unknownEventId        = new Hashtable();

  public EventIdDatabase() {
    unknownEventId.put(EVENTID_UNKNOWN, EVENTID_UNKNOWN);
  }

  public Hashtable getEventIds() {
    return eventIds;
  }

  public void setEventIds(Hashtable eventIds) {
    this.eventIds = eventIds;
  }

  public Hashtable getProperties(String eventId) {
    Hashtable event = null;

    if (eventIds != null) {
      event = (Hashtable) eventIds.get(eventId);
    }

    // Missing ids, and a null map, fall back to the one placeholder instance made by the
    // constructor, so all unknown ids get the same table object.
    if (event == null) {
      event = unknownEventId;
    }

    return event;
  }

  public void setProperties(String eventId, Hashtable props) {
    eventIds.put(eventId, props);
  }

  /**
   * Creates the id's table on first use; a later call with the same id and name replaces the
   * earlier value.
   */
  public void setProperty(String eventId, String name, String value) {
    Hashtable props = (Hashtable) eventIds.get(eventId);

    if (props == null) {
      props = new Hashtable();
      eventIds.put(eventId, props);
    }

    props.put(name, value);
  }

  public static EventIdDatabase load(Reader _reader) {
    BufferedReader reader = new BufferedReader(_reader);
    EventIdDatabase db = new EventIdDatabase();
    String line = null;
    Object o = null;

    while ((_reader != null) && (o == null)) {
      try {
        if ((line = reader.readLine()) == null) {
          break;
        }

        // Splits on :: with any spaces or tabs around it, so "7 :: Label :: Some text" gives the
        // parts 7, Label and Some text; a value containing :: gives more than three parts, and a
        // line ending in an empty value splits into two, so both are logged and skipped.
        String[] parts = line.split("[ \t]*::[ \t]*");

        if (parts.length == 3) {
          db.setProperty(parts[0], parts[1], parts[2]);
        } else {
          m_log.debug("Can't handle: " + line);
        }
      } catch (IOException e) {
        m_log.error("", e);
        break;
      }
    }

    return db;
  }

  public static EventIdDatabase load(String filename) throws FileNotFoundException, IOException {
    // If the file cannot be opened, the exception is thrown before the try, so there is no reader
    // to close.
    Reader reader = new InputStreamReader(new FileInputStream(filename));

    try {
      return load(reader);
    } finally {
      reader.close();
    }
  }

  public static EventIdDatabase load(Connection dbCon) throws SQLException {
    EventIdDatabase db = new EventIdDatabase();
    Vector eventIds = EventCategory.getAllEventIdsWithCategory(dbCon);

    for (int counter = 0; counter < eventIds.size(); counter++) {
      EventCategory eventId = (EventCategory) eventIds.get(counter);

      // The id, turned into a string, becomes the key, and the category name becomes a property
      // whose value is the placeholder text; rows sharing an id add their names to one table.
      db.setProperty("" + eventId.getId(), eventId.getName(), "<not set>");
    }

    return db;
  }

  /**
   * Reads connection settings from the alerting settings file (the first argument, or
   * Alerting.properties in the working directory), loads the ids from the database and writes
   * them to standard output. The connection is closed on every path.
   */
  public static void main(String[] args) {
    String userFile = null;
    Connection dbCon = null;
    String configFile = null;
    System.out.println("Starting...");

    try {
      Properties config = new Properties();
      InputStream in =
        new BufferedInputStream(new FileInputStream((args.length > 0) ? args[0] : "Alerting.properties"));

      config.load(in);
      in.close();
      System.out.println(config.toString());
      dbCon =
        (new Database(config, "alerting", Queries.VALIDATE_SALT_DB))
        .getConnection();

      EventIdDatabase db = EventIdDatabase.load(dbCon);

      BeanUtil.writeObject(System.out, db);
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseUtil.close(dbCon);
    }

    System.out.println("Done");
  }
}
