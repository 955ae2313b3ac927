/*
 * Stand-in for the app's missing native library "c_game" (loaded by
 * com.zalmefen.connect.utils.CLibController). It decodes nothing: each native method answers
 * with the Java system property "c_game.<method name>", or "" when that property is unset.
 * The launcher and the tests set those properties to the backend stand-in on this machine.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring empty = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, empty);
}

#define ONE_ARG(method) \
    JNIEXPORT jstring JNICALL Java_com_zalmefen_connect_utils_CLibController_##method( \
            JNIEnv *env, jobject self, jstring arg) \
    { return property(env, "c_game." #method); }

ONE_ARG(getUP)
ONE_ARG(getU)
ONE_ARG(getGFBI)
ONE_ARG(getAF)
ONE_ARG(getBaseUrlOfline)
ONE_ARG(getBundleUrlOffline)
ONE_ARG(getBaseUrlOnline)
ONE_ARG(getAnalyticsUrl)
ONE_ARG(getMessagingUrl)
ONE_ARG(getBundleUrlOnline)
ONE_ARG(getTRI)
ONE_ARG(getRedemptionHistoryUrl)
ONE_ARG(getHermezKey)
ONE_ARG(getCR)

JNIEXPORT jstring JNICALL Java_com_zalmefen_connect_utils_CLibController_getX(JNIEnv *env, jobject self)
{
    return property(env, "c_game.getX");
}
