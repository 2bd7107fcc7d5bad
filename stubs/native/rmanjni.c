/*
 * rmanjni.c - a stand-in for the native library RmanJNI.dll, built for Linux.
 *
 * The original library is the repository manager behind
 * com.zenrivio.epo.webui.repoman.RManJNI and com.zenrivio.epo.webui.repoman.AgentPackage: it
 * mirrors from source sites, replicates to distributed repositories, checks repository
 * credentials over FTP, HTTP and UNC, keeps the site lists and builds agent packages. It is not
 * rebuilt. This file gives every native method of those two classes a plain body so that the
 * repository manager starts and its callers go on:
 *   - nothing here reaches another machine: checks, mirror, replication and agent packages answer
 *     with success so that their Java callers go on, and nothing is copied or built;
 *   - the mirror and replication calls report back through the ServerTaskLogger they are given,
 *     then return at once, so the scheduled task ends and the Java caller releases the
 *     repository lock;
 *   - the sitemgr.xml text is passed through unchanged (no cipher);
 *   - the "signal" calls have nobody to signal and return.
 *
 * Built by build.sh into an ELF shared object named RmanJNI.dll, the name RepositoryManager loads
 * with System.load from <epo.install.dir>.
 */

#include <jni.h>

/* Return code: nothing to do, nothing changed. */
#define RMAN_OK             0
/* Message level of ServerTaskLogger.MSGDETAIL_INFO. */
#define RMAN_MSGDETAIL_INFO 2

/* ServerTaskLogger.logDetail(String instanceName, int msgLevel, int msgFormatCode, String x4). */
#define RMAN_LOGDETAIL_NAME "logDetail"
#define RMAN_LOGDETAIL_SIG \
    "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"

/*
 * Reports one message to the task logger: logDetail(instance, MSGDETAIL_INFO, code,
 * param1, param2, null, null). A null logger is skipped. A missing method or an exception thrown
 * by the logger (SQLException) is cleared, so the native call still returns normally and the Java
 * caller can unlock the repository.
 */
static void ReportToTaskLogger(JNIEnv *env, jobject logger, jstring instanceName, jint code,
    jstring param1, jstring param2)
{
    jclass loggerClass;
    jmethodID logDetail;
    jstring instance = instanceName;

    if (logger == NULL)
    {
        return;
    }

    loggerClass = (*env)->GetObjectClass(env, logger);
    logDetail = (*env)->GetMethodID(env, loggerClass, RMAN_LOGDETAIL_NAME, RMAN_LOGDETAIL_SIG);
    if (logDetail == NULL)
    {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, loggerClass);
        return;
    }

    if (instance == NULL)
    {
        instance = (*env)->NewStringUTF(env, "");
    }

    if (instance != NULL)
    {
        (*env)->CallVoidMethod(env, logger, logDetail, instance, (jint)RMAN_MSGDETAIL_INFO,
            code, param1, param2, (jstring)NULL, (jstring)NULL);
    }
    if ((*env)->ExceptionCheck(env))
    {
        (*env)->ExceptionClear(env);
    }

    if (instance != instanceName && instance != NULL)
    {
        (*env)->DeleteLocalRef(env, instance);
    }
    (*env)->DeleteLocalRef(env, loggerClass);
}

/*
 * RManJNI.VerifyRepositoryCredentials_JNI(...): checking an FTP, HTTP or UNC repository would
 * reach that machine. Nothing is checked; 0 makes the caller send its success response.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_VerifyRepositoryCredentials_1JNI(JNIEnv *env,
    jobject self, jboolean ftpAuthImplicit, jstring ftpServerName, jstring ftpUserName,
    jint ftpPort, jstring ftpPassword, jstring ftpSubPath, jstring domainName,
    jstring httpFallbackProxy, jstring httpFallbackProxyAuthName,
    jboolean httpAllowBasicAuthInClear, jboolean usePassiveMode)
{
    (void)env;
    (void)self;
    (void)ftpAuthImplicit;
    (void)ftpServerName;
    (void)ftpUserName;
    (void)ftpPort;
    (void)ftpPassword;
    (void)ftpSubPath;
    (void)domainName;
    (void)httpFallbackProxy;
    (void)httpFallbackProxyAuthName;
    (void)httpAllowBasicAuthInClear;
    (void)usePassiveMode;
    return RMAN_OK;
}

/*
 * RManJNI.BackgroundUpdateSiteList_JNI(boolean): no site list is generated, so nothing changed:
 * 0 (positive would mean changed, negative an error).
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_BackgroundUpdateSiteList_1JNI(JNIEnv *env,
    jobject self, jboolean signalSitelistChanged)
{
    (void)env;
    (void)self;
    (void)signalSitelistChanged;
    return RMAN_OK;
}

/*
 * RManJNI.DoMirror_JNI(...): mirroring would download from the source site. Nothing is copied:
 * the run is logged for the task instance (TargetBranchFilename, "Mirror_<logid>") with the
 * source site and branch as %1 and %2, and 0 is returned at once so the task ends.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_DoMirror_1JNI(JNIEnv *env, jobject self,
    jstring mirrorSiteName, jstring targetBranch, jboolean legacySupport,
    jboolean moveToPrevBranch, jstring listOfSitesToCopyOut, jstring targetBranchFilename,
    jobject serverTaskLogger)
{
    (void)self;
    (void)legacySupport;
    (void)moveToPrevBranch;
    (void)listOfSitesToCopyOut;
    ReportToTaskLogger(env, serverTaskLogger, targetBranchFilename, RMAN_OK,
        mirrorSiteName, targetBranch);
    return RMAN_OK;
}

/*
 * RManJNI.CreateSuperAgentPingRequest_JNI(String): no wake-up request is made; null makes the
 * caller skip the SuperAgent wake-up call.
 */
JNIEXPORT jstring JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_CreateSuperAgentPingRequest_1JNI(JNIEnv *env,
    jobject self, jstring outputBranch)
{
    (void)env;
    (void)self;
    (void)outputBranch;
    return NULL;
}

/*
 * RManJNI.DoReplication_JNI(...): replication would copy to distributed repositories. Nothing is
 * copied: the run is logged for the task instance (BranchNameToReplicate,
 * "Replication_<logid>") with the site list as %1, and 0 is returned at once so the task ends.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_DoReplication_1JNI(JNIEnv *env, jobject self,
    jboolean incremental, jstring masterSiteName, jstring targetBranch,
    jstring branchNameToReplicate, jobject serverTaskLogger)
{
    (void)self;
    (void)incremental;
    (void)targetBranch;
    ReportToTaskLogger(env, serverTaskLogger, branchNameToReplicate, RMAN_OK,
        masterSiteName, (jstring)NULL);
    return RMAN_OK;
}

/*
 * RManJNI.DecryptSMGRXML_JNI(String): there is no cipher; the text comes back unchanged.
 */
JNIEXPORT jstring JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_DecryptSMGRXML_1JNI(JNIEnv *env, jobject self,
    jstring smgrXml)
{
    (void)env;
    (void)self;
    return smgrXml;
}

/*
 * RManJNI.EncryptSMGRXML_JNI(String): there is no cipher; the text comes back unchanged.
 */
JNIEXPORT jstring JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_EncryptSMGRXML_1JNI(JNIEnv *env, jobject self,
    jstring plainSmgrXml)
{
    (void)env;
    (void)self;
    return plainSmgrXml;
}

/*
 * RManJNI.SignalOpenForBusiness_JNI(): no agent handler waits for this signal; returns.
 */
JNIEXPORT void JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_SignalOpenForBusiness_1JNI(JNIEnv *env,
    jobject self)
{
    (void)env;
    (void)self;
}

/*
 * RManJNI.SignalMasterCatalogChanged_JNI(): nobody to signal; returns.
 */
JNIEXPORT void JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_SignalMasterCatalogChanged_1JNI(JNIEnv *env,
    jobject self)
{
    (void)env;
    (void)self;
}

/*
 * RManJNI.SignalSitelistChanged_JNI(): nobody to signal; returns.
 */
JNIEXPORT void JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_SignalSitelistChanged_1JNI(JNIEnv *env,
    jobject self)
{
    (void)env;
    (void)self;
}

/*
 * RManJNI.Abort_JNI(): mirror and replication return at once, so nothing is running to abort.
 */
JNIEXPORT void JNICALL
Java_com_zenrivio_epo_webui_repoman_RManJNI_Abort_1JNI(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
}

/*
 * AgentPackage.InitAgentPackage_JNI(boolean): no agent package is built; true lets the callers
 * go on as after a build.
 */
JNIEXPORT jboolean JNICALL
Java_com_zenrivio_epo_webui_repoman_AgentPackage_InitAgentPackage_1JNI(JNIEnv *env,
    jobject self, jboolean doBackgroundUpdate)
{
    (void)env;
    (void)self;
    (void)doBackgroundUpdate;
    return JNI_TRUE;
}
