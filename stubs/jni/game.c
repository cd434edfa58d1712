/*
 * Stand-in for libgame, the native game (C++ on cocos2d-x; neither is rebuilt). It implements
 * JNIHspMgr's native methods; each logs its name and arguments through android.util.Log under
 * the tag "libgame", so a run shows what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *name, const char *first, int n, jstring *args)
{
    char msg[4096];
    snprintf(msg, sizeof msg, "%s(%s", name, first);
    for (int i = 0; i < n; i++) {
        const char *s = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        size_t len = strlen(msg);
        snprintf(msg + len, sizeof msg - len, "%s%s", (i || *first) ? ", " : "", s ? s : "null");
        if (s)
            (*env)->ReleaseStringUTFChars(env, args[i], s);
    }
    strncat(msg, ")", sizeof msg - strlen(msg) - 1);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, msg));
}

#define TAKES_STRING(method) \
    JNIEXPORT void JNICALL Java_com_dorrotro_FashionDream_JNIHspMgr_JNI_1##method(JNIEnv *env, jobject self, jstring text) \
    { say(env, "JNI_" #method, "", 1, &text); }

TAKES_STRING(searchNickName)
TAKES_STRING(retNickName)
TAKES_STRING(retCouponNum)
TAKES_STRING(setNicknameWithCheck)
TAKES_STRING(retMyDiaryMent)

JNIEXPORT void JNICALL Java_com_dorrotro_FashionDream_JNIHspMgr_JNI_1init(JNIEnv *env, jobject self)
{
    say(env, "JNI_init", "", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_dorrotro_FashionDream_JNIHspMgr_JNI_1retNickNameEx(JNIEnv *env, jobject self)
{
    say(env, "JNI_retNickNameEx", "", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_dorrotro_FashionDream_JNIHspMgr_JNI_1purchaseResult(JNIEnv *env, jobject self, jint status,
    jstring signedData, jstring signature, jstring publicKey, jstring paymentServiceType, jstring receipt)
{
    char first[16];
    jstring args[] = { signedData, signature, publicKey, paymentServiceType, receipt };
    snprintf(first, sizeof first, "%d", (int) status);
    say(env, "JNI_purchaseResult", first, 5, args);
}
