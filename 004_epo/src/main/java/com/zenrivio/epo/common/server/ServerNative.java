package com.zenrivio.epo.common.server;

import com.zenrivio.epo.core.EpoCore;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/** 
 * Defines wrapper to call the native code.
 * The native code is implemented in epojni.dll.
 */
public class ServerNative
{
    /**
     * Declared before the static block on purpose: static initializers run in textual order, and
     * the block logs through this logger.
     */
    private static final Logger m_log = Logger.getLogger( ServerNative.class );

    static
    {
        m_log.debug("Loading epojni...");
        try
        {
            // System.load needs an absolute file path, so the install directory is prefixed; the
            // library is loaded once, when the class initializes.
            System.load(EpoCore.getEpoDb().getEPOInstallDir() + "/" + "epojni.dll");
        }
        catch( Exception e )
        {
            // A load failure caught here is only logged, so class initialization still completes
            // rather than failing.
            m_log.error("Failed to load epojni, err: " + e.toString());
        }
    }

	/**
	 * Hands over agent wake up data to the native engine.
	 * 
	 * @param p_sWakeUpData
	 *            wake up data.
	 */
	public static void processAgentWakeUpCall( String p_sWakeUpData ) throws EpoException
	{
		ServerNative.processAgentWakeUpCallNative( p_sWakeUpData );
	}


    /**
     * Sends Request Packet to the agent using the "Push Agent" feature.
     * 
     * @param sRequestData
     *          Data.
     */
    public static void processPushAgentRequest( String sRequestData )
                            throws EpoException
    {
        ServerNative.processPushAgentRequestNative( sRequestData );
    }


	/**
	 * Returns the contents of the current event log.
	 * 
	 * @param nBufSize
	 *            Size of the response buffer.
	 * @param nCurrentEventID
	 *            ID of the last received event.
	 */
	public static ByteArrayOutputStream processGetEventLog( int nBufSize, int nCurrentEventID )
			throws EpoException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The native code fills outStream; its int return code is discarded, so failures reach the
		// caller only as EpoException.
		ServerNative.processGetEventLogNative( nBufSize, nCurrentEventID, outStream );
        m_log.debug("outStream.size=" + new Integer(outStream.size()).toString());

		return outStream;
	}


    /**
     * Sends Extended NAP data to the engine
     * @param p_data data to be sent to ePO
     * @exception EpoException thrown by engine
     */
    public static void processExtendedNAP(String p_data) throws EpoException
    {
        ServerNative.processExtendedNAPNative(p_data);
    }



    /**
     * Returns the query license data from the engine
     * @exception EpoException
     * @return query license data
     */
    public static ByteArrayOutputStream processQueryLicenseData()
                            throws EpoException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Same contract as processGetEventLog: the stream is filled natively and the native return
        // code is ignored.
        ServerNative.processQueryLicenseDataNative(outStream);
        m_log.debug("outStream.size=" + new Integer(outStream.size()).toString());
        return outStream;
    }


	/**
	 * Runs the domain synchronization task with the given ID.
	 */
	public static void processDomainSyncTask( int iTaskId )
			throws EpoException
	{
		processDomainSyncNative( iTaskId );
	}


    /**
     * Returns true if NT login successfully from EPO
     */
    public static boolean processNTLogin(String user, String password)
                                throws EpoException
    {
        boolean retval = false;
        retval = processNTLoginNative(user, password);
        return retval;
    }


    /**
     * Does SSPI authentication via the ePolicy Orchestrator engine
     */
    public static int processSSPIAuth(long lPackageHandle, String sAuthHeader,
                                    String sName, StringBuffer outAuthResponse,
                                    StringBuffer outUserName)
                                throws EpoException
    {
        // Returned when the reply has fewer than two fields; split drops trailing empty strings,
        // so "5;" yields one field and also returns 1.
        int iResult = 1;
        String sResultNative = processSSPIAuthNative(lPackageHandle, sAuthHeader, sName);
        // The native reply is "code;response[;user]". Example: "0;abc;u1" returns 0 and appends
        // "abc" and "u1"; "0;abc" leaves outUserName untouched.
        String[] sResultNativeValues = sResultNative.split(";");
        if (sResultNativeValues.length >= 2)
        {
            // Throws NumberFormatException if the first field is not an integer.
            iResult = Integer.parseInt(sResultNativeValues[0]);
            // Appends rather than replaces, so callers should pass empty buffers.
            outAuthResponse.append(sResultNativeValues[1]);
            if (sResultNativeValues.length > 2)
            {
                outUserName.append(sResultNativeValues[2]);
            }
        }
        return iResult;
    }


    /**
     * Returns current logon user name
     */
    public static void getCurrentUser(StringBuffer outUserName) throws EpoException
    {
        outUserName.append(getCurrentUserNative());
    }


    /**
     * Constructs a post message and retrieving the response
     */
    public static boolean postAndResponse(String sBaseURL,
                                          int iBasePort,
                                          String sQueryString,
                                          String sPostData,
                                          String sOutResponse,
                                          String sUsername,
                                          String sDomain,
                                          boolean bSigned,
                                          boolean bCompress)
                                throws EpoException
    {
        return postAndResponseNative(sBaseURL, iBasePort, sQueryString, sPostData,
                                     sOutResponse, sUsername, sDomain,
                                     bSigned, bCompress);
    }



	/**
	 * Each native declaration must match an exported JNI symbol in epojni.dll; renaming a method
	 * or changing its parameters breaks the binding at call time.
	 */
	private static native int processAgentWakeUpCallNative( String p_sWakeUpData )
			throws EpoException;


    private static native int processPushAgentRequestNative( String sRequestData )
                                throws EpoException;


	private static native int processGetEventLogNative( int nBufSize, int nCurrentEventID,
														ByteArrayOutputStream outStream )
			throws EpoException;


    private static native int processExtendedNAPNative(String p_data)
                                throws EpoException;


    private static native int processQueryLicenseDataNative(ByteArrayOutputStream outStream)
                                throws EpoException;


	private static native int processDomainSyncNative( int iTaskId )
			throws EpoException;


    private static native boolean processNTLoginNative(String user, String password)
                                throws EpoException;


    private static native String processSSPIAuthNative(long lPackageHandle,
                                                       String sAuthHeader,
                                                       String sName)
                                throws EpoException;


    private static native String getCurrentUserNative() throws EpoException;


    private static native boolean postAndResponseNative(String sBaseURL,
                                                        int iBasePort,
                                                        String sQueryString,
                                                        String sPostData,
                                                        String sOutResponse,
                                                        String sUsername,
                                                        String sDomain,
                                                        boolean bSigned,
                                                        boolean bCompress)
                                throws EpoException;
}
