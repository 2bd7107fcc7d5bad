/*
 * epojni.c - a stand-in for the native library epojni.dll, built for Linux.
 *
 * The original library is the server engine behind
 * com.zenrivio.epo.common.server.ServerNative: it wakes up and pushes agents on other machines,
 * reads the server event log, checks in extended NAP files, reads the licence, synchronises NT
 * domains, signs users in through NT and SSPI, and posts signed requests to other servers. It is
 * not rebuilt. This file gives every native method of ServerNative a plain body so that the class
 * loads and its callers go on:
 *   - nothing here reaches another machine; work that would is answered with the success code,
 *     so that the callers go on, and nothing is sent;
 *   - the licence query always reports no licence;
 *   - NT login and SSPI sign-in always refuse.
 *
 * Built by build.sh into an ELF shared object named epojni.dll, the name ServerNative loads with
 * System.load from <epo.install.dir>.
 */

#include <jni.h>

/* Return code: the request was handled (an empty result counts). */
#define EPOJNI_OK           0
/* Return code of the licence query: there is no licence. */
#define EPOJNI_NO_LICENCE   (-1)

/*
 * SSPI reply "code;response": code 1 refuses (0 would accept, 2 would ask for another round),
 * the response token is empty and no user name follows.
 */
#define EPOJNI_SSPI_REFUSED "1;"

/*
 * processAgentWakeUpCallNative(String): an agent wake-up call would reach the agent's machine.
 * Nothing is sent; the request file stays where the caller wrote it.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processAgentWakeUpCallNative(JNIEnv *env,
    jclass cls, jstring wakeUpData)
{
    (void)env;
    (void)cls;
    (void)wakeUpData;
    return EPOJNI_OK;
}

/*
 * processPushAgentRequestNative(String): pushing an agent would install it on another machine.
 * Nothing is pushed.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processPushAgentRequestNative(JNIEnv *env,
    jclass cls, jstring requestData)
{
    (void)env;
    (void)cls;
    (void)requestData;
    return EPOJNI_OK;
}

/*
 * processGetEventLogNative(int, int, ByteArrayOutputStream): the stand-in keeps no event log, so
 * the result is empty: nothing is written into the stream.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processGetEventLogNative(JNIEnv *env,
    jclass cls, jint bufSize, jint currentEventId, jobject outStream)
{
    (void)env;
    (void)cls;
    (void)bufSize;
    (void)currentEventId;
    (void)outStream;
    return EPOJNI_OK;
}

/*
 * processExtendedNAPNative(String): the extended NAP file is not processed; it stays where the
 * caller put it.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processExtendedNAPNative(JNIEnv *env,
    jclass cls, jstring data)
{
    (void)env;
    (void)cls;
    (void)data;
    return EPOJNI_OK;
}

/*
 * processQueryLicenseDataNative(ByteArrayOutputStream): always reports no licence: no licence
 * data is written into the stream.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processQueryLicenseDataNative(JNIEnv *env,
    jclass cls, jobject outStream)
{
    (void)env;
    (void)cls;
    (void)outStream;
    return EPOJNI_NO_LICENCE;
}

/*
 * processDomainSyncNative(int): synchronising an NT domain would query a domain controller.
 * Nothing is synchronised.
 */
JNIEXPORT jint JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processDomainSyncNative(JNIEnv *env,
    jclass cls, jint taskId)
{
    (void)env;
    (void)cls;
    (void)taskId;
    return EPOJNI_OK;
}

/*
 * processNTLoginNative(String, String): NT login always refuses.
 */
JNIEXPORT jboolean JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processNTLoginNative(JNIEnv *env,
    jclass cls, jstring user, jstring password)
{
    (void)env;
    (void)cls;
    (void)user;
    (void)password;
    return JNI_FALSE;
}

/*
 * processSSPIAuthNative(long, String, String): SSPI sign-in always refuses; the reply is
 * "1;" (code 1, empty response, no user).
 */
JNIEXPORT jstring JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_processSSPIAuthNative(JNIEnv *env,
    jclass cls, jlong packageHandle, jstring authHeader, jstring name)
{
    (void)cls;
    (void)packageHandle;
    (void)authHeader;
    (void)name;
    return (*env)->NewStringUTF(env, EPOJNI_SSPI_REFUSED);
}

/*
 * getCurrentUserNative(): there is no service account to name, so the name is empty. Its only
 * caller runs after a successful SSPI round, which never happens here.
 */
JNIEXPORT jstring JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_getCurrentUserNative(JNIEnv *env,
    jclass cls)
{
    (void)cls;
    return (*env)->NewStringUTF(env, "");
}

/*
 * postAndResponseNative(...): a signed post to an ePO server (compliance's agent push) would
 * reach that server. Nothing is sent; the post is answered as made.
 */
JNIEXPORT jboolean JNICALL
Java_com_zenrivio_epo_common_server_ServerNative_postAndResponseNative(JNIEnv *env,
    jclass cls, jstring baseUrl, jint basePort, jstring queryString, jstring postData,
    jstring outResponse, jstring userName, jstring domain, jboolean isSigned,
    jboolean compress)
{
    (void)env;
    (void)cls;
    (void)baseUrl;
    (void)basePort;
    (void)queryString;
    (void)postData;
    (void)outResponse;
    (void)userName;
    (void)domain;
    (void)isSigned;
    (void)compress;
    return JNI_TRUE;
}
