package com.zenrivio.epo.common.db;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.FileUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 *
 * This will keep track of the tool executables that are registered in the
 * RegisteredTools.properties file.
 *  
 * ToolRegistry.register(sections.getId(), new ToolRegistry("description of what these tools are"));
 */
public class ToolRegistry
{

  /**
   * Shared by all instances and guarded by synchronizing on the map itself. Keys match by equals,
   * so register(5, r) and get(Integer.valueOf(5)) find the same entry.
   */
  private static final Map m_registryMap = new HashMap(5);

  /**
   * Named after the ToolInstance class, not this one. That class is resolved during static
   * initialization, so if it is missing, ToolRegistry fails to load with NoClassDefFoundError.
   */
  private static final Logger m_log = Logger.getLogger(ToolInstance.class);
  static final String REGTOOLS_PROPS = "RegisteredTools.properties";
  /**
   * Platform separator, so createRegisteredTools builds paths such as
   * "dir\RegisteredTools.properties" on Windows.
   */
  private static final String SLASH = System.getProperty("file.separator");

  /**
   * Commands are usually executable names, but can, or must, be command lines
   * instead when a Response runs another process.
   */
  static final int MAX_EXE_NAME_LEN = 255;

  /**
   * The Properties' keys are the registered tools' names and
   * the values are the paths to the tools' executables.
   */
  private final Properties m_toolDefs = new Properties();

  /**
   * Never null. Written as the header comment whenever the properties are stored.
   */
  private final String m_description;


  /**
   * @param description Description to describe what this ToolRegistry contains.
   */
  public ToolRegistry(String description)
  {
    // Null becomes "" so store() always gets a header and getDescription never returns null.
    if (description == null) description = "";
    m_description = description;
  }


  public ToolRegistry() { this(""); }


  /**
   * Stores the given instance of a ToolRegistry
   * and associates it with the given key.  Can retrieve this registry
   * later with {@link #get}.
   */
  public static void register(Object key, ToolRegistry handler)
  {
    // Only the key is checked. A null handler is stored, and get then returns null just as for an
    // absent key.
    if (key == null) throw new IllegalArgumentException("key may not be null");
    synchronized (m_registryMap)
    {
      m_registryMap.put(key, handler);
    }
  }


  /**
   * Convenience method for register(Object, ToolRegistry)
   * @see #register
   */
  public static void register(int key, ToolRegistry handler)
  {
    // Boxed so int and Integer callers share one entry; getExeCommandForApp(int) depends on this.
    register(Integer.valueOf(key), handler);
  }


  /**
   * @return The registered ToolRegistry associated with the given key.
   * Produces null when the key doesn't exist in the registry.
   * @see #register
   */
  public static ToolRegistry get(Object key)
  {
    Object result = null;
    synchronized (m_registryMap)
    {
      result = m_registryMap.get(key);
    }
    return (ToolRegistry)result;
  }


  /**
   * Convenience function.
   * @param appId Application Id used to find the RegisteredTools instance.
   * @param exeName The key which would match the getDisplayName() of an instance of ToolInstance.
   * that knows how to run this Application.
   * @return The mapped path to the executable for the DisplayName specified.
   */
  public static final String getExeCommandForApp(int appId, String exeName)
  {
    return getExeCommandForApp(Integer.valueOf(appId), exeName);
  }


  /**
   * @see #getExeCommandForApp(int, String)
   */
  public static final String getExeCommandForApp(Integer appId, String exeName)
  {
    ToolRegistry registry = get(appId);
    // An unregistered appId gives null rather than an exception.
    return registry != null ? registry.getExeCommand(exeName) : null;
  }


  /**
   * The Tools table has several columns, but the important one that
   * associates it with properties files entries is the ExeName.
   *
   * If the RegisteredTools.properties happens to change
   * the keys or values, this function will make sure the
   * the records still exist here in the Tools table that go
   * with the entries as well.
   *
   * See {@link #createRegisteredTools(String)}
   *
   * @param newExeName The proposed new name of a tool.
   * @param oldExeName The expected old name of the tool that will work
   * as a key here in the Tools table.
   */
  public static void updateToolInstanceNames(Connection con, String newExeName, String oldExeName) throws SQLException
  {
    PreparedStatement pstmt = null;
    // Renames every row with the old name. Matching zero rows is not an error; the count is only
    // logged.
    pstmt = con.prepareStatement("update Tools set ExeName=? where ExeName=? ");
    pstmt.setString(1, newExeName);
    pstmt.setString(2, oldExeName);
    int eRows = pstmt.executeUpdate();
    pstmt.close();
    m_log.debug("Updated " + eRows + " rows in Tools table with new registered executable name.");
  }


  public static boolean isCmdNameSaved(Connection ds, String commandName, int toolId) throws SQLException
  {
    // toolId is compared as quoted text against AppAssociation. Any matching row makes this true.
    return DatabaseUtil.executeIntQuery(ds, "select count(*) from Tools where DisplayName = '"
                                            + StringUtil.escapeSql(commandName) + "' and AppAssociation='" + toolId + "'"
                                         ) > 0;
  }



  /**
   * Initializes this instance with the data read from RegisteredTools.properties
   * which is a properties file located by the given class loader.
   *
   * @param classLoader The place to search for resource.
   * @throws FileNotFoundException If the properties file
   * cannot be found, according to the class loader.
   */
  public void loadRegisteredTools(ClassLoader classLoader) throws FileNotFoundException, IOException
  {
    InputStream is = null;

    is = classLoader.getResourceAsStream(REGTOOLS_PROPS);
    // getResourceAsStream returns null for a missing resource; that case is reported as
    // FileNotFoundException. load() adds or overwrites keys but never clears existing ones.
    if (is == null) throw new FileNotFoundException(REGTOOLS_PROPS);
    synchronized (m_toolDefs)
    {
      m_toolDefs.load(is);
    }
  }


  /**
   * Use this to re-write out the contents of the properties file.  Useful
   * to make sure editing (as opposed to removing) a key doesn't result
   * in storing old references to other key-value pairs.  See {@link #setRegisteredTool}.
   */
  public void createRegisteredTools(String directoryPath) throws IOException
  {
    FileOutputStream fos = null;
    String fullPath = null;

    // Null or empty means the working directory.
    if (directoryPath == null || directoryPath.length() == 0)
    {
      directoryPath = ".";
    }

    // build fullpath to properties file
    fullPath = directoryPath + SLASH + REGTOOLS_PROPS;

    m_log.info("Creating properties file: " + fullPath);

    // open the file for writing
    fos = new FileOutputStream(fullPath);

    // create the file and write properties data to it
    synchronized (m_toolDefs)
    {
      // Truncates any existing file, then writes the description as a comment followed by all
      // entries.
      m_toolDefs.store(fos, m_description);
    }
    fos.close();
  }


  /**
   * This is a convenience method to access the properties file in a web
   * application deployment.
   * @param servletContext The servlet context used to find the file in the correct place for a web app.
   */
  public void createRegisteredTools(ServletContext servletContext) throws IOException
  {
    URL url = null;
    String directoryPath = null;

    url = servletContext.getClass().getClassLoader().getResource(REGTOOLS_PROPS);
    m_log.debug("Class loader returned URL: " + url);
    // No existing resource, so a directory is picked from the servlet classpath instead.
    if (url == null)
    {
      // find directory to place RegisteredTools.properties in
      String jspClasspath = (String)servletContext.getAttribute("org.apache.catalina.jsp_classpath");
      // Entries are split on ';'. The first one containing both "WEB-INF" and "classes" wins. If
      // none matches, directoryPath stays null and the overload falls back to ".".
      String[] cdirs = jspClasspath != null ? jspClasspath.split(";") : new String[0];

      for (int i = 0; i < cdirs.length; i++)
      {
        m_log.debug("Found classpath element: " + cdirs[i]);
        if (cdirs[i].indexOf("WEB-INF") != -1 && cdirs[i].indexOf("classes") != -1)
        {
          m_log.debug("Using classpath element: " + cdirs[i]);
          directoryPath = cdirs[i];

          break;
        }
      }
    }
    else
    {
      directoryPath = new File(FileUtil.getFileName(url)).getParent();
    }

    createRegisteredTools(directoryPath);
  }


  /** Convenience function */
  public static boolean isExeUsedByCmdLine(Connection con, String selectedAppToDelete, int toolId) throws SQLException
  {
    // Exact, case-sensitive comparison. A null array counts as unused.
    Tool[] tools = Tool.getAll(con, toolId);
    if(tools != null)
    {
      for(int i = 0; i < tools.length; i++)
      {
        if (tools[i].getExeName().compareTo(selectedAppToDelete) == 0)
        {
          return true;
        }
      }
      return false;
    }
    return false;
  }



  /** Whether any response action or notification target still refers to the given tool. */
  public static boolean isCmdLineUsedByResponse(Connection con, int toolId)
  {
    // Sum of both reference counts. A failing query is logged and adds 0, so failures make the
    // result lean toward false.
    int count = 0;
    try
    {
      String sql1 = "select count(*) from ActionSettings where Name='ToolId' and Value='"+toolId + "'";

      StringBuffer sql = new StringBuffer("").append("'");
      count += DatabaseUtil.executeIntQuery(con, sql1);
    }
    catch(SQLException e)
    {
      m_log.debug("Failed to count CMDline uses.", e);
    }

    // Notification Targets too
    try
    {
      // Counts external-tool notification targets whose "toolSel" setting holds this toolId.
      String sql1 = "select count(*) from NotificationTarget as n"
                    + " left join NotificationTargetSettings as s on n.NotificationTargetId=s.NotificationTargetId"
                    + " where n.RuleClassName='exttool'"
                    + " and s.Name='toolSel'"
                    + " and s.Value='"+toolId + "'";
      count += DatabaseUtil.executeIntQuery(con, sql1);
    }
    catch(SQLException e)
    {
      m_log.debug("Failed to count CMDline uses.", e);
    }
    return count > 0;
  }
  ///////////////////////////////////////////////////////////////////////////



  /**
   * Use this to write out the contents of the properties file.
   * @param classLoader Often this can be "new ToolRegistry().getClass().getClassLoader()".
   * @throws FileNotFoundException If the properties file is not found.
   * @throws IOException Thrown when problems occur trying to read or store the properties.
   * see {@link Properties}
   */
  public void writeRegisteredTools(ClassLoader classLoader) throws IOException
  {
    FileOutputStream fos = null;
    URL resUrl = null;
    String fname = null;

    // The resource must already exist. Unlike createRegisteredTools, this never chooses a new
    // location. The URL's file part is opened as a plain file path.
    resUrl = classLoader.getResource(REGTOOLS_PROPS);

    // check for existence of the properties file
    if (resUrl == null)
    {
      // properties file doesn't exist
      throw new FileNotFoundException(REGTOOLS_PROPS);
    }

    fname = FileUtil.getFileName(resUrl);

    // open the file for writing
    fos = new FileOutputStream(fname);

    // create the file and write properties data to it
    synchronized (m_toolDefs)
    {
      m_toolDefs.store(fos, m_description);
    }
    fos.close();
  }


  /**
   * Call this function to add or redefine a ruggedized tool.
   * Calls writeRegisteredTools() after updating the Properties.
   *
   * @param exeName The name of the executable.
   * Never include a path here since that might get invalidated if the console is installed on another machine.
   * @param exePath The absolute path to the executable.  May not contain wildcards.
   * @param classLoader Often this can be "new ToolRegistry().getClass().getClassLoader()".
   * @throws FileNotFoundException
   * @throws IOException
   */
  public void setRegisteredTool(String exeName, String exePath, ClassLoader classLoader) throws IOException
  {
    // The lock covers both the change and the file write, so the file includes this entry.
    // writeRegisteredTools takes the same monitor again, which is allowed because monitors are
    // reentrant. If the write throws, the in-memory change remains.
    synchronized (m_toolDefs)
    {
      m_toolDefs.setProperty(exeName, exePath);

      // update the file
      writeRegisteredTools(classLoader);
    }
  }


  /**
   * @return a Map contained in a Properties that can be modified without causing MT problems.
   */
  public final Map getToolMap()
  {
    // Returns the backing Properties itself, not a copy.
    return this.m_toolDefs;
  }


  /**
   * @return An iterator of Sorted Strings that are the rugged commands.
   */
  public Iterator getToolNames()
  {
    Set eSet = m_toolDefs.keySet();
    // A sorted snapshot, so later changes don't affect the returned iterator.
    TreeSet t = new TreeSet(eSet);
    return t.iterator();
  }


  /**
   * @return The absolute path to the tool's executable.
   * Will be null if it isn't found.
   */
  public String getExeCommand(String cmdName)
  {
    Object result = null;
    synchronized (m_toolDefs)
    {
      result = m_toolDefs.getProperty(cmdName);
    }
    return (String)result;
  }



  /**
   * @return The number of executables in the registry.
   */
  public int getExeCount()
  {
    synchronized (m_toolDefs)
    {
      return m_toolDefs.size();
    }
  }


  /**
   * This is not case sensitive.  The OS does not recognize separate
   * names that differ by only case.
   *
   * @return Whether the given CmdName is in this ToolRegistry already.
   * Won't return true if the name of an existing definition contains a path.
   */
  public boolean isExeNameSaved(String cmdName)
  {
    boolean result = false;
    // Checked only with -ea. Without assertions, a null name with any entries present throws
    // NullPointerException; an empty registry returns false.
    assert (cmdName != null && cmdName.length() > 0);
    synchronized (m_toolDefs)
    {
      for (Enumeration en = m_toolDefs.propertyNames(); en.hasMoreElements();)
      {
        if (cmdName.equalsIgnoreCase((String)en.nextElement()))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }


  /**
   * Calls writeRegisteredTools after updating the Properties.
   */
  public void removeExe(String cmdName, ClassLoader classLoader) throws IOException
  {
    assert (cmdName != null && cmdName.length() > 0);
    synchronized (m_toolDefs)
    {
      // The nested isExeNameSaved call reuses the held lock. The file is rewritten only when some
      // key matches ignoring case, and that key is the one removed.
      if (isExeNameSaved(cmdName))
      {
        for (Enumeration en = m_toolDefs.propertyNames(); en.hasMoreElements();)
        {
          String name = (String)en.nextElement();
          if (cmdName.equalsIgnoreCase(name)) m_toolDefs.remove(name);
        }

        // update the file
        writeRegisteredTools(classLoader);
      }
    }
  }



  ///////////////////////////////////////////////////////////////////////////
  /**
   * Manual check that loads, edits and rewrites the properties file found by
   * this class's class loader, then prints the system property names.
   */
  public static void main(String[] args)
  {
    System.out.println("Testing load and unload of the properties file...");
    ClassLoader cl = ToolRegistry.class.getClassLoader();
    ToolRegistry p = new ToolRegistry();
    try
    {
      // A missing file is tolerated; the following writes then fail with FileNotFoundException and
      // are caught below.
      p.loadRegisteredTools(cl);
    }
    catch (FileNotFoundException fnfe)
    {
      // OK. Ignore because we probably didn't yet create any custom commands.
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return;
    }

    try
    {
      p.setRegisteredTool("\\\\\\\\", "ping.exe", cl);

      p.setRegisteredTool("nslookup", "C:\\winnt\\system32\\nslookup.exe", cl);

      p.writeRegisteredTools(cl);

      if (p.isExeNameSaved("\\\\\\\\")) p.removeExe("\\\\\\\\", cl);
      else System.out.println("Tool name isn't saved!");

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Properties p2 = System.getProperties();
    for (Iterator i = p2.keySet().iterator(); i.hasNext();)
    {
      Object o = i.next();
      System.out.println(o);
    }
  }


  public Object getDescription() { return m_description; }
}
