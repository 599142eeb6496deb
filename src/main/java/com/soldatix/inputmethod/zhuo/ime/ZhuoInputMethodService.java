/*
 * Runs an input method whose composing logic lives in a native engine reached through
 * ZhuoNativeBridge. The service forwards key events and input lifecycle calls to the engine and
 * renders each reply. initEngine must succeed first: it picks a dictionary under files/zhuo_ime,
 * starts the engine, then loads config and custom phrases, and the handlers that call the engine
 * check engineReady. Engine replies are parsed into a KeyOutcome and passed to applyResult.
 * applyResult updates the editor through the current InputConnection and rebuilds the candidate
 * bar and T9 syllable list of the KeyboardView. A receiver for the RELOAD_CONFIG action is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.soldatix.inputmethod.zhuo.ime;

import keyboard.CandidateItem;
import keyboard.KeyOutcome;
import keyboard.CompatHelper;
import keyboard.ModeToggleAction;
import keyboard.CommitAction;
import keyboard.CandidateListLoader;
import keyboard.ConfigReloadReceiver;
import keyboard.StateAction;
import keyboard.CandidateClickListener;
import keyboard.SyllableClickListener;
import keyboard.KeyboardView;
import keyboard.ButtonActions;

import kotlin.collections.CollectionsKt;

import util.IoUtils;

import android.content.IntentFilter;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZhuoInputMethodService extends InputMethodService {
    public static final int DEFAULT_MODE = 0;
    /**
     * True only after nativeInit succeeded; onDestroy clears it after nativeDestroy, and while it
     * is false initEngine retries on each call.
     */
    public boolean engineReady;
    /**
     * Null until onCreateInputView runs, so every use checks for null first.
     */
    public KeyboardView keyboardView;
    public final ConfigReloadReceiver reloadReceiver = new ConfigReloadReceiver(this);
    /**
     * Syllable shown highlighted in the T9 list; applyResult clears it whenever T9 mode is off or
     * the preedit is empty.
     */
    public String selectedSyllable;
    /**
     * Taken from the config's default_layout key; it is pushed to the engine and to the view by
     * loadConfig.
     */
    public boolean t9Mode;

    /**
     * Commit text is sent before composing text; in the reverse order, commitText would replace
     * the preedit that was just set. An empty preedit empties the composing text and ends
     * composition.
     */
    public final void applyResult(KeyOutcome keyOutcome) {
        String preeditText = keyOutcome.preeditText;
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            // A commit flag with an empty commit text sends nothing to the editor.
            if (keyOutcome.hasCommit && keyOutcome.commitText.length() > 0) {
                currentInputConnection.commitText(keyOutcome.commitText, 1);
            }
            if (preeditText.length() > 0) {
                currentInputConnection.setComposingText(preeditText, 1);
            } else {
                // Letters that were cleared or deleted leave the field before composition ends.
                currentInputConnection.setComposingText("", 1);
                currentInputConnection.finishComposingText();
            }
        }
        // The syllable list stays empty unless T9 mode is on and there is preedit text, so the
        // list below is cleared in every other case.
        List<String> t9Syllables = CollectionsKt.emptyList();
        if (this.t9Mode && preeditText.length() > 0) {
            String raw = ZhuoNativeBridge.INSTANCE.nativeGetT9Syllables();
            try {
                // The engine answers with a JSON array of syllables. Malformed JSON is caught
                // before t9Syllables is replaced, which leaves the list empty, and empty entries
                // are dropped by the filter loop.
                JSONArray jSONArray = new JSONArray(raw);
                ArrayList arrayList = new ArrayList(jSONArray.length());
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    arrayList.add(jSONArray.optString(i, ""));
                }
                // A fresh ArrayList is needed because the emptyList placeholder cannot be added
                // to.
                t9Syllables = new ArrayList();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String s = (String) it.next();
                    if (s.length() > 0) {
                        t9Syllables.add(s);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Leaving T9 input or ending composition drops the syllable highlight, so a later
            // composition starts with none selected.
            this.selectedSyllable = null;
        }
        KeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            String selectedSyllable = this.selectedSyllable;
            TextView textView = keyboardView.statusText;
            // The mode flags are copied onto the view before the bars are rebuilt, so the mode bar
            // built below reflects the engine's current state.
            keyboardView.chineseMode = keyOutcome.isChineseMode;
            keyboardView.traditionalChinese = keyOutcome.isTraditional;
            if (preeditText.length() > 0) {
                textView.setText(preeditText);
                textView.setVisibility(View.VISIBLE);
                ViewGroup viewGroup = keyboardView.candidateBar;
                viewGroup.removeAllViews();
                // Each candidate becomes a button, and its index in this list is passed to
                // CandidateClickListener so a tap reports that position.
                Iterator it2 = keyOutcome.candidates.iterator();
                int i2 = 0;
                while (it2.hasNext()) {
                    Object next = it2.next();
                    int i3 = i2 + 1;
                    // i2 can only be negative after int overflow, which this loop reports as an
                    // ArithmeticException instead of using a negative index.
                    if (i2 < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    CandidateItem candidateItem = (CandidateItem) next;
                    Button button = new Button(keyboardView.getContext());
                    button.setText(candidateItem.text);
                    button.setAllCaps(false);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    // If highlightedIndex is 0, the first button is drawn white on the accent
                    // colour and the rest in textColor on keyColor. An index that matches no
                    // position highlights none.
                    boolean highlighted = i2 == keyOutcome.highlightedIndex;
                    button.setTextColor(highlighted ? Color.WHITE : keyboardView.textColor);
                    button.setBackground(keyboardView.roundedBackground(highlighted ? keyboardView.accentColor : keyboardView.keyColor, 8));
                    button.setPadding(keyboardView.dp(10), keyboardView.dp(2), keyboardView.dp(10), keyboardView.dp(2));
                    button.setOnClickListener(new CandidateClickListener(keyboardView, i2, 1));
                    // The width wraps the text; the height is fixed at 34dp.
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardView.dp(34));
                    marginLayoutParams.rightMargin = keyboardView.dp(6);
                    viewGroup.addView(button, marginLayoutParams);
                    i2 = i3;
                }
                // After the candidates comes a tool button that toggles the expanded list; its
                // label switches with candidatesVisible.
                viewGroup.addView(keyboardView.createToolButton(keyboardView.candidatesVisible ? "\u6536\u8d77" : "\u66f4\u591a", new ButtonActions(keyboardView, 18)));
            } else {
                // With no preedit, the expanded list collapses and the mode bar
                // replaces the candidates.
                textView.setVisibility(View.GONE);
                keyboardView.candidatesVisible = false;
                keyboardView.buildModeBar();
            }
            // Rebuilt on every call, so an empty t9Syllables leaves the list blank.
            ViewGroup viewGroup2 = keyboardView.syllableList;
            viewGroup2.removeAllViews();
            // The button whose text equals selectedSyllable is highlighted; a null selection
            // highlights none.
            for (String str : t9Syllables) {
                boolean selected = Objects.equals(str, selectedSyllable);
                Button button2 = new Button(keyboardView.getContext());
                button2.setText(str);
                button2.setAllCaps(false);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                button2.setTextColor(selected ? Color.WHITE : keyboardView.textColor);
                button2.setBackground(keyboardView.roundedBackground(selected ? keyboardView.accentColor : keyboardView.keyColor, 6));
                button2.setOnClickListener(new SyllableClickListener(keyboardView, str));
                // Each syllable spans the list width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardView.dp(32));
                layoutParams.bottomMargin = keyboardView.dp(4);
                viewGroup2.addView(button2, layoutParams);
            }
            // Called once, after both bars are rebuilt, so visibility is decided from their final
            // contents.
            keyboardView.updateVisibility();
        }
    }

    /**
     * Returns at once if the engine is already up. Otherwise it prefers system.zdict when it is
     * longer than 64 bytes and falls back to seed.zdict. For example, a 64-byte system.zdict fails
     * the check and the seed is used. If neither exists, the engine stays down and the next call
     * tries again, including the seed copy.
     */
    public final void initEngine() {
        if (!this.engineReady) {
            File file = new File(getFilesDir(), "zhuo_ime");
            if (!file.exists()) {
                file.mkdirs();
            }
            File systemDict = new File(file, "system.zdict");
            File seedDict = new File(file, "seed.zdict");
            // Copy the bundled seed dictionary on first run; a failed copy is removed, so that a
            // later call copies it again instead of handing a truncated file to the engine.
            if (!seedDict.exists()) {
                try {
                    InputStream inputStream = getAssets().open("flutter_assets/assets/dict/seed.zdict");
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(seedDict);
                        try {
                            IoUtils.copyTo(inputStream, fileOutputStream);
                        } catch (Throwable th) {
                            IoUtils.closeFinally(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        IoUtils.closeFinally(inputStream, th2);
                        throw th2;
                    }
                    inputStream.close();
                } catch (Exception e2) {
                    seedDict.delete();
                }
            }
            String currentDict = null;
            if (systemDict.exists() && systemDict.length() > 64) {
                currentDict = systemDict.getAbsolutePath();
            } else if (seedDict.exists()) {
                currentDict = seedDict.getAbsolutePath();
            }
            if (currentDict == null) {
                return;
            }
            // The dictionary path and the zhuo_ime directory go to the engine; a false result
            // leaves engineReady false, so onStartInput and onCreateInputView retry later.
            this.engineReady = ZhuoNativeBridge.INSTANCE.nativeInit(currentDict, file.getAbsolutePath());
            if (this.engineReady) {
                // Config and custom phrases are loaded right after a successful start, so the
                // first input field already uses them.
                loadConfig();
            }
        }
    }

    /**
     * Does nothing until the engine is up. onStartInput calls it on every new field, so edits to
     * config.json or custom_phrases.tsv take effect at the next field.
     */
    public final void loadConfig() {
        if (this.engineReady) {
            File file = new File(getFilesDir(), "zhuo_ime");
            File file2 = new File(file, "config.json");
            if (file2.exists()) {
                try {
                    String configText = IoUtils.readText(file2);
                    // The full text goes to the engine before it is parsed here. If it is not
                    // valid JSON, the engine has already received it, but the JSONObject
                    // constructor throws, so t9Mode and the theme keep their previous values.
                    ZhuoNativeBridge.INSTANCE.nativeSetConfigJson(configText);
                    JSONObject jSONObject = new JSONObject(configText);
                    // T9 is enabled only by the exact value "t9"; a missing key falls back to
                    // "qwerty" and turns T9 off.
                    this.t9Mode = Objects.equals(jSONObject.optString("default_layout", "qwerty"), "t9");
                    // The engine and the view are given the same layout flag, so key handling and
                    // the drawn keyboard agree.
                    ZhuoNativeBridge.INSTANCE.nativeSetT9(this.t9Mode);
                    KeyboardView keyboardView = this.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.setLayoutT9(this.t9Mode);
                    }
                    KeyboardView keyboardView2 = this.keyboardView;
                    if (keyboardView2 != null) {
                        // A missing candidate_theme key falls back to "system_vibrancy".
                        String theme = jSONObject.optString("candidate_theme", "system_vibrancy");
                        keyboardView2.applyTheme(theme);
                    }
                } catch (Exception e) {
                }
            }
            // Custom phrases are loaded independently of config.json, so a bad config does not
            // stop the phrases from loading; a read failure is ignored.
            File file3 = new File(file, "custom_phrases.tsv");
            if (file3.exists()) {
                try {
                    ZhuoNativeBridge.INSTANCE.nativeReloadCustomPhrases(IoUtils.readText(file3));
                } catch (Exception e2) {
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        // The engine is started before the receiver is registered. From API 33 the registration
        // goes through CompatHelper, and older releases use the plain registerReceiver call.
        super.onCreate();
        initEngine();
        IntentFilter intentFilter = new IntentFilter("com.soldatix.inputmethod.zhuo.RELOAD_CONFIG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatHelper.registerReceiverCompat(this, this.reloadReceiver, intentFilter);
        } else {
            registerReceiver(this.reloadReceiver, intentFilter);
        }
    }

    @Override
    public final View onCreateInputView() {
        // initEngine runs again because the attempt in onCreate may have failed. A new
        // KeyboardView is built each time the framework asks for one, and the field is replaced so
        // that applyResult and loadConfig draw into the newest view.
        initEngine();
        KeyboardView keyboardView = new KeyboardView(this);
        keyboardView.setOnCharacterTap(new CommitAction(this, 1));
        keyboardView.setOnMobileKeyTap(new CommitAction(this, 3));
        keyboardView.setOnSelectCandidateInPage(new CommitAction(this, 4));
        keyboardView.setOnSelectCandidateGlobal(new CommitAction(this, 5));
        keyboardView.setOnSuppressCandidateGlobal(new CommitAction(this, 6));
        keyboardView.setOnPeekCandidates(new CandidateListLoader());
        keyboardView.setOnToggleMode(new ModeToggleAction(this, 2));
        keyboardView.setOnToggleCharset(new ModeToggleAction(this, 0));
        keyboardView.setOnToggleLayout(new StateAction(this, keyboardView));
        keyboardView.setOnFilterT9Syllable(new CommitAction(this, 0));
        keyboardView.setOnDirectCommit(new CommitAction(this, 2));
        keyboardView.setOnHideRequested(new ModeToggleAction(this, 1));
        this.keyboardView = keyboardView;
        // The current t9Mode is applied here because loadConfig may have run while no view
        // existed.
        keyboardView.setLayoutT9(this.t9Mode);
        return keyboardView;
    }

    @Override
    public final void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored so the engine is still destroyed.
        try {
            unregisterReceiver(this.reloadReceiver);
        } catch (Exception e) {
        }
        if (this.engineReady) {
            ZhuoNativeBridge.INSTANCE.nativeDestroy();
            this.engineReady = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onFinishInput() {
        // The engine drops any composition, and the view is reset the same way applyResult handles
        // an empty preedit: the status text is hidden, the list collapses and the mode bar
        // returns.
        super.onFinishInput();
        if (this.engineReady) {
            ZhuoNativeBridge.INSTANCE.nativeReset();
        }
        KeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.statusText.setVisibility(View.GONE);
            keyboardView.candidatesVisible = false;
            keyboardView.buildModeBar();
            keyboardView.updateVisibility();
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (this.engineReady && keyEvent != null) {
            // Map Android key codes to the engine's key codes; 0 means a plain character key.
            int i2 = 0;
            // Android key codes map as follows: DPAD_LEFT (21) to 7, DPAD_RIGHT (22) to 8, SPACE
            // (62) to 6, ENTER (66) to 3, DEL (67) to 1, ESCAPE (111) to 4 and FORWARD_DEL (112)
            // to 2.
            if (i != 21) {
                if (i != 22) {
                    if (i != 62) {
                        if (i != 66) {
                            if (i != 67) {
                                if (i != 111) {
                                    if (i == 112) {
                                        i2 = 2;
                                    }
                                } else {
                                    i2 = 4;
                                }
                            } else {
                                i2 = 1;
                            }
                        } else {
                            i2 = 3;
                        }
                    } else {
                        i2 = 6;
                    }
                } else {
                    i2 = 8;
                }
            } else {
                i2 = 7;
            }
            int unicodeChar = keyEvent.getUnicodeChar();
            // A key with no engine code and no character, such as a volume key, goes to the
            // framework untouched.
            if (i2 == 0 && unicodeChar == 0) {
                return super.onKeyDown(i, keyEvent);
            }
            // The key type and modifiers are always 0. The last argument is the local UTC offset
            // in minutes: at UTC+8, getOffset returns 28,800,000 ms, which becomes 480.
            KeyOutcome keyOutcome = IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeProcessKey(0, i2, unicodeChar, 0, System.currentTimeMillis(), TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
            // Only a consumed outcome is rendered and swallowed; any other key falls through to
            // the framework.
            if (keyOutcome.consumed) {
                applyResult(keyOutcome);
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onStartInput(EditorInfo editorInfo, boolean z) {
        super.onStartInput(editorInfo, z);
        // initEngine and loadConfig run for every new field, so a failed start is retried and
        // config changes are picked up.
        initEngine();
        loadConfig();
        if (this.engineReady) {
            String packageName;
            // A missing EditorInfo or package name is sent to the engine as an empty string.
            if (editorInfo == null || (packageName = editorInfo.packageName) == null) {
                packageName = "";
            }
            // The outcome of activation is rendered like a key result, which sets the mode flags
            // and clears or restores the preedit for the new field.
            applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeActivate(packageName)));
        }
    }
}
