package com.zenrivio.epo.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The classloader and other resources for the white-box testing.
 */
class TestRemoveExeClassLoader extends ClassLoader
{
  private static final String UNSUPPORTED_OPERATION_MESSAGE = "class intended for white-box unit testing purposes only";


  /**
   * Null until setUp runs; the resource methods need it set.
   */
  private File file = null;


  public TestRemoveExeClassLoader()
  {
  }


  public void setUp() throws IOException
  {
    // Calling setUp again removes the previous file before writing a new one.
    if (file != null) tearDown();

    Properties p = new Properties();
    // Two known entries give removal tests a fixed starting set.
    p.put("re1", "/re1.exe");
    p.put("re2", "/re2.exe");

    // If java.io.tmpdir is unset, the "" default yields a root path such as
    // "/RegisteredTools.properties".
    file = new File(System.getProperty("java.io.tmpdir", "") + File.separator + ToolRegistry.REGTOOLS_PROPS);
    FileOutputStream fos = new FileOutputStream(file);
    p.store(fos, "TestRemoveExeClassLoader properties");
    fos.close();
  }


  /** Make sure the resource gets cleaned-up even though there's no destroy() method. */
  public void tearDown()
  {
    if (file != null)
    {
      file.delete();
      // Reset so tearDown can be called repeatedly.
      file = null;
    }
  }


  /**
   * Always refers to the temporary properties file, whatever name is asked for.
   */
  public URL getResource(String name)
  {
    URL result = null;
    // writeRegisteredTools opens getFile() of this URL, which is the canonical temp path. On
    // failure, null is returned, which that method reports as FileNotFoundException.
    try { result = new URL("file", "localhost", file.getCanonicalPath()); }
    catch (Exception e) { e.printStackTrace(); }
    return result;
  }


  /**
   * Always opens the temporary properties file, whatever name is asked for.
   */
  public InputStream getResourceAsStream(String name)
  {
    InputStream result = null;
    // A missing file gives null, which loadRegisteredTools reports as FileNotFoundException.
    try { result = new FileInputStream(file); }
    catch (FileNotFoundException fnfe) { fnfe.printStackTrace(); }
    return result;
  }


  ///////////////////////////////////////////////////////////////////////////
  /*
   * These other methods don't apply because this class is expected to be only
   * a test stub in which only the two resource methods should operate.
   */

  /**
   * UnsupportedOperationException.
   */
  public Class loadClass(String name) throws ClassNotFoundException
  {
    // This loader cannot load classes, so it must not serve as a parent or context loader.
    throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
  }


  /**
   * UnsupportedOperationException.
   */
  public synchronized void clearAssertionStatus()
  {
    throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
  }


  /**
   * UnsupportedOperationException.
   */
  public synchronized void setClassAssertionStatus(String className, boolean enabled)
  {
    throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
  }


  /**
   * UnsupportedOperationException.
   */
  public synchronized void setDefaultAssertionStatus(boolean enabled)
  {
    throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
  }


  /**
   * UnsupportedOperationException.
   */
  public synchronized void setPackageAssertionStatus(String packageName, boolean enabled)
  {
    throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
  }


  ///////////////////////////////////////////////////////////////////////////
}
