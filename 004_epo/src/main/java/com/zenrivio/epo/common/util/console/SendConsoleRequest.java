package com.zenrivio.epo.common.util.console;

import com.zenrivio.epo.core.db.ServerInfo;

import org.apache.log4j.Logger;

/**
 * Pushes files to a server through a client chosen by its version; servers from 3.6 upward use a
 * different client, post path and port.
 */
public class SendConsoleRequest
{

  /**
   * True from 3.6 upward: 3.5 gives false, 3.6 and 4.0 give true, and any major above 3 passes
   * whatever the minor.
   */
  private static boolean isAtlasOrGreater(int major, int minor)
  {
    if (major < 3) {
      return false;
    }
    else if (major == 3) {
      if (minor < 6) {
        return false;
      }
    }

    return true;
  }

  /**
   * Servers before 3.6 are reached on the console HTTP port, later ones on the RMD secure HTTP
   * port; a null port falls back to 81.
   */
  private static int getEPOPort(ServerInfo serverInfo, int major, int minor)
  {
    boolean override = true;
    if (isAtlasOrGreater(major, minor)) {
      override = false;
    }
    
    Integer pushPort = null;
    if (override) {
      pushPort = serverInfo.getConsoleHTTPPort();
    } else {
      pushPort = serverInfo.getRmdSecureHttpPort();
    }
    
    if (pushPort == null) {
      return 81;
    }
    
    return pushPort.intValue();
  }
  
  /**
   * 
   * @param serverInfo server to send to
   * @param filePath local file to send
   * @param remoteFilePath name of file to send into
   * @param securityMode privilege check setting
   * @param pathToPostAgent path to post to on servers older than Atlas
   * @param clientKeySecretInHexFormat authentication info for the agent 
   * @throws Exception if anything goes wrong
   */
  
  public static void sendPushAgentRequest(ServerInfo serverInfo, String filePath, String remoteFilePath, int securityMode, String pathToPostAgent, String clientKeySecretInHexFormat) throws Exception
  {
    String path = pathToPostAgent; 

    // Expects at least major and minor in the first two slots.
    int[] rtn = ServerInfo.parseEPOVersion(serverInfo);
    boolean isAtlasOrGreater = isAtlasOrGreater(rtn[0],rtn[1]);
    m_log.debug("Is atlas or greater: " + isAtlasOrGreater);

    EpoPostInterface epoPostInterface = null;
    
    // For 3.6 and later the given post path is replaced, so pathToPostAgent matters only for older
    // servers.
    if (isAtlasOrGreater) {
      epoPostInterface = new AtlasSSLClient("/webui");
      path = "/pushagent.do";
    } else {
      epoPostInterface = new RedtailSecureHttpClient();
    }

    String host = serverInfo.getComputerName();
    int port = getEPOPort(serverInfo,rtn[0],rtn[1]);
    epoPostInterface.postFile(host, port, filePath, remoteFilePath, securityMode, path, clientKeySecretInHexFormat);
  }
  
  /**
   * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
   * @param name full name of the class
   * @return class of the specified name
   */
  static Class classForName (String name)  {
    try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError (ex.getMessage());}
  }
  
  public static final int PASSWORD_PLAINTEXT = 1;

  public static final int PASSWORD_HASHED = 2;

  /**
   * sendConsoleRequestClass has no initializer, so it is still null here and the class is loaded
   * by name once.
   */
  private static final Logger m_log = Logger.getLogger(( SendConsoleRequest.sendConsoleRequestClass == null ? (SendConsoleRequest.sendConsoleRequestClass = classForName("com.zenrivio.epo.common.util.console.SendConsoleRequest")) : SendConsoleRequest.sendConsoleRequestClass));
  static Class sendConsoleRequestClass;
}
