/*
 * Declares the native entry points that the repository manager code calls for credential checks,
 * site list updates, mirroring, replication, site manager XML encryption and decryption, and
 * change signals. Every method is native, so behaviour and return codes come from the loaded
 * native library.
 */
package com.zenrivio.epo.webui.repoman;

public class RManJNI {
	public native int VerifyRepositoryCredentials_JNI(boolean bFTPAuthImplicit,
			String FTPServerName, String FTPUserName, int FTPPort,
			String FTPPassword, String FTPSubPath, String DomainName,
			String HttpFallbackProxy, String HttpFallbackProxyAuthname,
			boolean bHttpAllowBasicAuthInClear, boolean bUsePassiveMode);
	/**
	 * The background updater treats a positive result as changed and a negative one as an error,
	 * and passes false so it can signal the change itself.
	 */
	public native int BackgroundUpdateSiteList_JNI(boolean bSignalSitelistChanged);
	public native int DoMirror_JNI(String MirrorSiteName, String TargetBranch,
			boolean bLegacySupport, boolean bMoveToPrevBranch,
			String ListOfSitesToCopyOut, String TargetBranchFilename,
			com.zenrivio.epo.webui.scheduler.task.ServerTaskLogger serverTaskLogger);
	public native String CreateSuperAgentPingRequest_JNI(String outputbranch);
	public native int DoReplication_JNI(boolean bIncremental,
			String MasterSiteName, String TargetBranch,
			String BranchNameToReplicate,
			com.zenrivio.epo.webui.scheduler.task.ServerTaskLogger serverTaskLogger);
	public native String DecryptSMGRXML_JNI(String SMGRXML);
	public native String EncryptSMGRXML_JNI(String PlainSMGRXML);
	public native void SignalOpenForBusiness_JNI();
	public native void SignalMasterCatalogChanged_JNI();
	public native void SignalSitelistChanged_JNI();
	public native void Abort_JNI();
}
