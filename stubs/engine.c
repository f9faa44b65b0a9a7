/*
 * Stand-in for the game's native engine (not rebuilt here): the JNI side of
 * com.sylarix.zoom3.lib.Utils. It prints the settings and the halt message it is given,
 * reports its own compile date as the build date and has no contact-us metadata of its own.
 * Built by the Maven build into libengine.so, which EngineApplication loads.
 */
#include <jni.h>
#include <stdio.h>

static void print_setting(JNIEnv *env, jstring name, const char *value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    printf("setting %s = %s\n", n, value);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeHalt(JNIEnv *env, jclass cls, jstring message) {
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    printf("halt: %s\n", m);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, message, m);
}

JNIEXPORT void JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeSetSettingBool(JNIEnv *env, jclass cls, jstring name, jboolean value) {
    print_setting(env, name, value ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeSetSettingInt(JNIEnv *env, jclass cls, jstring name, jint value) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) value);
    print_setting(env, name, buf);
}

JNIEXPORT void JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeSetSettingString(JNIEnv *env, jclass cls, jstring name, jstring value) {
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    print_setting(env, name, v);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

/* "Mmm dd yyyy", as the compiler's __DATE__ gives it */
JNIEXPORT jstring JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeBuildDate(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, __DATE__);
}

JNIEXPORT jstring JNICALL Java_com_sylarix_zoom3_lib_Utils_nativeGetHelpshiftFlowsContactUsJson(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "{}");
}
