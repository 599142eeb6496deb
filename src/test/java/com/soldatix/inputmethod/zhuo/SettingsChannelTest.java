/*
 * Tests MainActivity's channel handlers, with each test starting a fresh activity and sending
 * calls through Hosts as the Dart UI would. System state is set through Robolectric shadows: the
 * enabled input method list, the secure default-input-method setting, and the content streams
 * behind picker URIs. Document picker replies are fed back as activity results. Calls that finish
 * on background work are read with await, and calls that answer synchronously are read straight
 * from send.
 */
package com.soldatix.inputmethod.zhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.welnero.ImeMethodHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The settings app's platform-channel calls, sent through MainActivity as the Dart UI would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChannelTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Map<?, ?> status() throws InterruptedException {
        return (Map<?, ?>) Hosts.call(activity, "getImeStatus", null);
    }

    @Test
    public void imeStatusFollowsTheSystem() throws Exception {
        Map<?, ?> off = status();
        assertEquals(false, off.get("isEnabledInSystem"));
        assertEquals(false, off.get("isSelectedAsDefault"));
        // Only the opening of this summary is checked, while the fully chosen state below is
        // matched exactly.
        assertTrue(((String) off.get("statusSummary")).startsWith("请前往系统设置"));

        String pkg = activity.getPackageName();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // Enabled means the system's list of enabled input methods holds this package's service.
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(new InputMethodInfo(pkg, pkg + ".ime.ZhuoInputMethodService", "卓", null)));
        Map<?, ?> enabled = status();
        assertEquals(true, enabled.get("isEnabledInSystem"));
        assertEquals(false, enabled.get("isSelectedAsDefault"));
        assertTrue(((String) enabled.get("statusSummary")).startsWith("卓输入法已在系统启用"));

        // A package that only starts with this one's name is not this input method.
        Settings.Secure.putString(activity.getContentResolver(), "default_input_method", pkg + "x/.Other");
        assertEquals(false, status().get("isSelectedAsDefault"));
        // The setting holds the package and the class joined by a slash, and only this exact
        // package before the slash counts as chosen.
        Settings.Secure.putString(activity.getContentResolver(), "default_input_method", pkg + "/.ime.ZhuoInputMethodService");
        Map<?, ?> chosen = status();
        assertEquals(true, chosen.get("isSelectedAsDefault"));
        assertEquals("卓输入法已启用并设为当前默认系统输入法", chosen.get("statusSummary"));
        assertEquals("android", chosen.get("platformName"));
    }

    @Test
    public void settingsAndPickerOpen() throws Exception {
        assertEquals(true, Hosts.call(activity, "openImeSettings", null));
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(true, Hosts.call(activity, "showImePicker", null));
    }

    @Test
    public void dictionariesAreCopiedAndExtracted() throws Exception {
        Map<?, ?> paths = (Map<?, ?>) Hosts.call(activity, "getSharedPaths", null);
        assertTrue(MainActivity.isValidDictionary(new File((String) paths.get("seedDictPath"))));
        // needsExtract stays true until ensureSystemDictExtracted has written a valid copy at
        // systemDictPath, and is false afterwards.
        assertEquals(true, paths.get("needsExtract"));

        String system = (String) Hosts.call(activity, "ensureSystemDictExtracted", null);
        assertEquals(paths.get("systemDictPath"), system);
        assertTrue(MainActivity.isValidDictionary(new File(system)));
        assertEquals(false, ((Map<?, ?>) Hosts.call(activity, "getSharedPaths", null)).get("needsExtract"));
        // Once a valid copy exists the answer comes at once, with no background work.
        assertEquals(system, Hosts.send(activity, "ensureSystemDictExtracted", null).value);
    }

    @Test
    public void configUpdateReachesTheRunningInputMethod() throws Exception {
        Hosts ime = new Hosts();
        Hosts.write("config.json", "{\"default_layout\":\"t9\",\"candidate_theme\":\"ink_dark\"}");
        // notifyConfigUpdated reaches the running service without a restartInput, so the layout
        // and the background colour change at once.
        assertTrue(Hosts.await(Hosts.send(activity, "notifyConfigUpdated", null)).answered);
        assertEquals("T9", ime.shownPanel());
        assertEquals(0xFF0F1115, ((ColorDrawable) ime.service.keyboardView.getBackground()).getColor());
    }

    private Intent pickerResult(ShadowActivity.IntentForResult request, int resultCode, Uri uri) {
        // A null URI sends no data intent, as on a cancelled pick. The request intent is returned
        // so its extras can be checked.
        shadowOf(activity).receiveResult(request.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return request.intent;
    }

    @Test
    public void exportWritesThePickedDocument() throws Exception {
        Uri uri = Uri.parse("content://docs/export.tsv");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // The shadow content resolver serves this stream for the URI, so the exported bytes can be
        // read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, document);
        Map<String, Object> args = new HashMap<>();
        args.put("fileName", "mine.tsv");
        args.put("content", "ni\t你");
        Hosts.Answer answer = Hosts.send(activity, "exportTextFile", args);
        // The file name travels as the picker's suggested title. The answer comes only after the
        // result, and a cancelled pick answers false.
        Intent request = pickerResult(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, uri);
        assertEquals("mine.tsv", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(true, Hosts.await(answer).value);
        assertEquals("ni\t你", document.toString(StandardCharsets.UTF_8));

        Hosts.Answer cancelled = Hosts.send(activity, "exportTextFile", args);
        pickerResult(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(false, Hosts.await(cancelled).value);
    }

    @Test
    public void importCopiesThePickedDocumentIntoTheCache() throws Exception {
        Uri uri = Uri.parse("content://docs/import.tsv");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("hao\t好".getBytes(StandardCharsets.UTF_8)));
        Hosts.Answer answer = Hosts.send(activity, "pickImportFile", null);
        pickerResult(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, uri);
        // Import copies the picked document into the activity's cache directory and answers with
        // the copy's path. A cancelled pick answers with null.
        File copy = new File((String) Hosts.await(answer).value);
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertEquals("hao\t好", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        Hosts.Answer cancelled = Hosts.send(activity, "pickImportFile", null);
        pickerResult(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertTrue(Hosts.await(cancelled).answered);
        assertNull(cancelled.value);
    }

    @Test
    public void unknownCallsAreNotImplemented() {
        // Unknown names, and a null name, are answered as not implemented at once, so send needs
        // no await.
        assertTrue(Hosts.send(activity, "launchRockets", null).notImplemented);
        assertTrue(Hosts.send(activity, null, null).notImplemented);
    }

    @Test
    public void keyEventReplyTellsTheCallback() throws Exception {
        boolean[] handled = new boolean[1];
        ImeMethodHandler reply = new ImeMethodHandler(new ImeMethodHandler((keyevent.KeyEventCallback) h -> handled[0] = h));
        // The reply's handled flag reaches the callback. A null reply, or one without the flag,
        // gives false and overwrites the earlier value.
        reply.onKeyEventReply(new JSONObject("{\"handled\":true}"));
        assertTrue(handled[0]);
        reply.onKeyEventReply(null);
        assertFalse(handled[0]);
        handled[0] = true;
        reply.onKeyEventReply(new JSONObject("{}"));
        assertFalse(handled[0]);
    }

    @Test
    public void dictionaryValidity() throws Exception {
        File dir = activity.getCacheDir();
        File missing = new File(dir, "missing.zdict");
        assertFalse(MainActivity.isValidDictionary(missing));
        File file = new File(dir, "d.zdict");
        byte[] bytes = new byte[64];
        // A valid dictionary starts with the eight bytes of fileMagic and is at least 64 bytes
        // long. Here 64 bytes pass, 63 fail, and a change to the eighth byte fails.
        System.arraycopy(MainActivity.fileMagic, 0, bytes, 0, 8);
        Files.write(file.toPath(), bytes);
        assertTrue(MainActivity.isValidDictionary(file));
        Files.write(file.toPath(), java.util.Arrays.copyOf(bytes, 63));
        assertFalse(MainActivity.isValidDictionary(file));
        bytes[7] = '2';
        Files.write(file.toPath(), bytes);
        assertFalse(MainActivity.isValidDictionary(file));
        // A directory is long enough but can't be read: the I/O error gives false.
        assertFalse(MainActivity.isValidDictionary(dir));
    }

    @Test
    public void missingAssetLeavesNoFile() {
        File target = new File(activity.getCacheDir(), "x.zdict");
        // The target and a sibling with ".tmp" appended are both checked, so a copy from a missing
        // asset must leave neither behind.
        activity.copyAssetToFile(target, "flutter_assets/assets/dict/none.zdict");
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }
}
