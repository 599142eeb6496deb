/*
 * Plays both hosts for the tests. It sends method-channel calls into MainActivity and collects the
 * replies, and it starts the input method service under Robolectric with an EditText bound to it.
 * Replies may come at once or later on the main looper, so callers either read an Answer right
 * after send or pass it through await. The keyboard helpers find buttons by their visible label,
 * type text key by key and read the field back, while dataDir and write place the files the
 * service loads.
 */
package com.soldatix.inputmethod.zhuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;

import channel.ResultCallback;
import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;
import invocation.MethodCall;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Does the hosts' part: the Dart UI's channel calls, and the input method framework's binding. */
final class Hosts {
    /**
     * Records the channel's reply. answered turns true on either kind of reply, and value stays
     * null when the call was not implemented.
     */
    static final class Answer implements ResultCallback {
        Object value;
        boolean answered;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = answered = true;
        }
    }

    /** Sends a call through the activity's channel as the Dart UI would; answers may come later. */
    static Answer send(MainActivity activity, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        activity.invokeMethod(new MethodCall(method, arguments), answer);
        return answer;
    }

    /** Runs the main looper until the answer has come (background work posts it there) and what it sent is done. */
    static Answer await(Answer answer) throws InterruptedException {
        // Each round idles first and checks afterwards, so work posted to the main looper runs
        // before the flag is read. After 1000 rounds (about five seconds of sleep) it gives up and
        // returns the answer as it is, possibly still unanswered.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answer.answered) break;
            Thread.sleep(5);
        }
        return answer;
    }

    /**
     * Blocking shorthand that returns null both when no answer came and when the call was not
     * implemented.
     */
    static Object call(MainActivity activity, String method, Map<String, Object> arguments) throws InterruptedException {
        return await(send(activity, method, arguments)).value;
    }

    final ServiceController<ZhuoInputMethodService> controller;
    final ZhuoInputMethodService service;
    final EditText field;

    /** Starts the input method and binds an EditText to it as the framework does. */
    Hosts() {
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = app.get();
        field = new EditText(activity);
        activity.setContentView(field);
        // Focus is set up first, so the EditText is the focused editor when its input connection
        // is created below.
        field.requestFocus();
        app.windowFocusChanged(true);
        controller = Robolectric.buildService(ZhuoInputMethodService.class).create();
        service = controller.get();
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = activity.getPackageName();
        im = service.onCreateInputMethodInterface();
        // The input is bound and then started on the same connection, and the input view is
        // created only after that.
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, info);
        service.setInputView(service.onCreateInputView());
    }

    final InputMethod im;

    /** The app's own data folder, where the dictionaries and config live. */
    static File dataDir() {
        // mkdirs runs on every call, so the folder exists before a test writes into it.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zhuo_ime");
        dir.mkdirs();
        return dir;
    }

    static void write(String name, String text) throws IOException {
        Files.write(new File(dataDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The visible button with this label, searched depth-first in the keyboard. */
    Button button(String label) {
        Button found = find(service.keyboardView, label);
        if (found == null) throw new AssertionError("no visible button " + label);
        return found;
    }

    private static Button find(View view, String label) {
        // A hidden view hides its whole subtree: children of a hidden panel are never searched,
        // even when they are marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps each key of the text on the keyboard. */
    Hosts type(String keys) {
        // Each character must be the exact label of a visible button, so typing stops with an
        // AssertionError at the first one that is not.
        for (char c : keys.toCharArray()) button(String.valueOf(c)).performClick();
        return this;
    }

    String text() {
        return field.getText().toString();
    }

    String shownPanel() {
        var k = service.keyboardView;
        // The panels are checked in this order, and when none of the three is visible the answer
        // is "candidate grid".
        return k.qwertyPanel.getVisibility() == View.VISIBLE ? "26-key" : k.t9Panel.getVisibility() == View.VISIBLE ? "T9"
                : k.symbolPanel.getVisibility() == View.VISIBLE ? "symbols" : "candidate grid";
    }
}
