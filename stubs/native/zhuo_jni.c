/*
 * Stand-in for the app's native engine: the JNI layer (libzhuo_jni) of
 * com.soldatix.inputmethod.zhuo.ime.ZhuoNativeBridge. Each native method hands its call to the
 * engine stand-in in libzhuo_ffi and turns the engine's UTF-8 answer into a Java string.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

int zhuo_init(const char *dict_path, const char *user_dir);
void zhuo_destroy(void);
void zhuo_free(char *s);
void zhuo_reset(void);
char *zhuo_activate(const char *package);
void zhuo_set_t9(int enabled);
char *zhuo_process_key(int key_code, int ch);
char *zhuo_select_candidate(int i);
char *zhuo_select_candidate_at(int i);
char *zhuo_suppress_candidate_at(int i);
char *zhuo_peek_candidates(int start, int limit);
char *zhuo_t9_syllables(void);
char *zhuo_filter_t9_syllable(const char *s);
char *zhuo_toggle_input_mode(void);
char *zhuo_toggle_charset(void);
int zhuo_set_config(const char *json);
int zhuo_reload_phrases(const char *tsv);

#define FN(name) JNICALL Java_com_soldatix_inputmethod_zhuo_ime_ZhuoNativeBridge_##name

/* UTF-8 (four-byte sequences included) to a Java string; frees the engine's answer. */
static jstring to_java(JNIEnv *env, char *utf8) {
    const unsigned char *s = (const unsigned char *)utf8;
    jchar *out = malloc(sizeof(jchar) * (size_t)(strlen(utf8) + 1));
    jsize n = 0;
    while (*s) {
        unsigned int c = *s++;
        int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (more) c &= 0x3F >> more;
        for (; more && (*s & 0xC0) == 0x80; more--) c = (c << 6) | (*s++ & 0x3F);
        if (c >= 0x10000) {
            out[n++] = (jchar)(0xD800 + ((c - 0x10000) >> 10));
            c = 0xDC00 + ((c - 0x10000) & 0x3FF);
        }
        out[n++] = (jchar)c;
    }
    jstring result = (*env)->NewString(env, out, n);
    free(out);
    zhuo_free(utf8);
    return result;
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jboolean FN(nativeInit)(JNIEnv *env, jobject self, jstring dict, jstring dir) {
    const char *d = chars(env, dict), *u = chars(env, dir);
    jboolean ok = zhuo_init(d, u) ? JNI_TRUE : JNI_FALSE;
    release(env, dict, d);
    release(env, dir, u);
    return ok;
}

JNIEXPORT void FN(nativeDestroy)(JNIEnv *env, jobject self) { zhuo_destroy(); }

JNIEXPORT void FN(nativeReset)(JNIEnv *env, jobject self) { zhuo_reset(); }

JNIEXPORT void FN(nativeSetT9)(JNIEnv *env, jobject self, jboolean enabled) { zhuo_set_t9(enabled); }

JNIEXPORT jstring FN(nativeActivate)(JNIEnv *env, jobject self, jstring package) {
    const char *p = chars(env, package);
    jstring result = to_java(env, zhuo_activate(p));
    release(env, package, p);
    return result;
}

JNIEXPORT jstring FN(nativeProcessKey)(JNIEnv *env, jobject self, jint key_type, jint key_code,
        jint unicode_char, jint modifiers, jlong now_millis, jint local_offset_minutes) {
    return to_java(env, zhuo_process_key(key_code, unicode_char));
}

JNIEXPORT jstring FN(nativeSelectCandidate)(JNIEnv *env, jobject self, jint i) {
    return to_java(env, zhuo_select_candidate(i));
}

JNIEXPORT jstring FN(nativeSelectCandidateAt)(JNIEnv *env, jobject self, jint i) {
    return to_java(env, zhuo_select_candidate_at(i));
}

JNIEXPORT jstring FN(nativeSuppressCandidateAt)(JNIEnv *env, jobject self, jint i) {
    return to_java(env, zhuo_suppress_candidate_at(i));
}

JNIEXPORT jstring FN(nativePeekCandidates)(JNIEnv *env, jobject self, jint start, jint limit) {
    return to_java(env, zhuo_peek_candidates(start, limit));
}

JNIEXPORT jstring FN(nativeGetT9Syllables)(JNIEnv *env, jobject self) {
    return to_java(env, zhuo_t9_syllables());
}

JNIEXPORT jstring FN(nativeFilterT9Syllable)(JNIEnv *env, jobject self, jstring syllable) {
    const char *s = chars(env, syllable);
    jstring result = to_java(env, zhuo_filter_t9_syllable(s));
    release(env, syllable, s);
    return result;
}

JNIEXPORT jstring FN(nativeToggleInputMode)(JNIEnv *env, jobject self) {
    return to_java(env, zhuo_toggle_input_mode());
}

JNIEXPORT jstring FN(nativeToggleCharset)(JNIEnv *env, jobject self) {
    return to_java(env, zhuo_toggle_charset());
}

JNIEXPORT jboolean FN(nativeSetConfigJson)(JNIEnv *env, jobject self, jstring json) {
    const char *j = chars(env, json);
    jboolean ok = zhuo_set_config(j) ? JNI_TRUE : JNI_FALSE;
    release(env, json, j);
    return ok;
}

JNIEXPORT jboolean FN(nativeReloadCustomPhrases)(JNIEnv *env, jobject self, jstring tsv) {
    const char *t = chars(env, tsv);
    jboolean ok = zhuo_reload_phrases(t) ? JNI_TRUE : JNI_FALSE;
    release(env, tsv, t);
    return ok;
}
