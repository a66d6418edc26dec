/* Stand-in for the meeting engine's native fax sink: hands out a handle and releases it, and
 * refuses to release a handle that is not the live one. */
#include <jni.h>

static jlong issued, live;

JNIEXPORT jlong JNICALL
Java_us_zoom_zphone_zpbx_efax_IPBXFaxEventSinkUI_nativeInitImpl(JNIEnv *env, jobject self)
{
    live = ++issued;
    return live;
}

JNIEXPORT void JNICALL
Java_us_zoom_zphone_zpbx_efax_IPBXFaxEventSinkUI_nativeUninitImpl(JNIEnv *env, jobject self,
                                                                  jlong handle)
{
    if (handle == 0 || handle != live) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         "not a live fax sink handle");
        return;
    }
    live = 0;
}
