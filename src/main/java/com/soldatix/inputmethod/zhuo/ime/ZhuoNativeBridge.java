/*
 * Singleton JNI bridge to the native input engine. Loading the class loads zhuo_ffi and then
 * zhuo_jni, in that order. Each native method either changes engine state or returns a string that
 * callers parse, such as KeyOutcome text or a JSON array of T9 syllables.
 */
package com.soldatix.inputmethod.zhuo.ime;

public final class ZhuoNativeBridge {
    public static final ZhuoNativeBridge INSTANCE = new ZhuoNativeBridge();

    static {
        // A failed load throws UnsatisfiedLinkError during class initialisation, so the first use
        // of INSTANCE fails and no native method can be called.
        System.loadLibrary("zhuo_ffi");
        System.loadLibrary("zhuo_jni");
    }

    public final native String nativeActivate(String editorPackage);

    public final native void nativeDestroy();

    public final native String nativeFilterT9Syllable(String syllable);

    public final native String nativeGetT9Syllables();

    public final native boolean nativeInit(String dictPath, String userDataDir);

    public final native String nativePeekCandidates(int startOffset, int limit);

    /**
     * onKeyDown passes key type 0, the mapped key code, the Unicode character, modifiers 0, the
     * current time in milliseconds and the UTC offset in minutes.
     */
    public final native String nativeProcessKey(int keyType, int keyCode, int unicodeChar, int modifiers, long nowMillis, int localOffsetMinutes);

    public final native boolean nativeReloadCustomPhrases(String tsvContent);

    public final native void nativeReset();

    public final native String nativeSelectCandidate(int index);

    public final native String nativeSelectCandidateAt(int index);

    public final native boolean nativeSetConfigJson(String configJson);

    public final native void nativeSetT9(boolean enabled);

    public final native String nativeSuppressCandidateAt(int index);

    public final native String nativeToggleCharset();

    public final native String nativeToggleInputMode();
}
