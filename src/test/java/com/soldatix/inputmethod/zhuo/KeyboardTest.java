/*
 * Behaviour tests for the input method as a user meets it. Each test builds a Hosts, taps the
 * keyboard's buttons or sends hardware key events, and then checks the field text, the preedit in
 * the status line, the candidate bar's labels and the visible panel. Files written during a test
 * stay in the data folder, so config, custom phrases and suppressed candidates carry over to a
 * second Hosts in the same test. StorageFullOnce lets one test make the next stream copy fail
 * partway.
 */
package com.soldatix.inputmethod.zhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;
import util.IoUtils;

/** The input method bound to a field, driven through its keyboard's own buttons and key events. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final String RELOAD = "com.soldatix.inputmethod.zhuo.RELOAD_CONFIG";

    private static List<String> labels(ViewGroup group) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) labels.add(((TextView) group.getChildAt(i)).getText().toString());
        return labels;
    }

    private static List<String> candidates(Hosts ime) {
        return labels(ime.service.keyboardView.candidateBar);
    }

    private static String preedit(Hosts ime) {
        TextView status = ime.service.keyboardView.statusText;
        // The status line doubles as the preedit display, and when it is hidden the preedit counts
        // as empty.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    private static boolean press(Hosts ime, int keyCode) {
        // True means the service consumed the key.
        return ime.service.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void pinyinCandidateCommits() {
        Hosts ime = new Hosts().type("nihao");
        assertEquals("nihao", preedit(ime));
        assertEquals(List.of("你好", "更多"), candidates(ime));
        ime.button("你好").performClick();
        assertEquals("你好", ime.text());
        assertEquals("", preedit(ime));
        // With no preedit the bar shows mode buttons instead of candidates. The first is the
        // Chinese/English toggle, labelled with the current mode.
        assertEquals("中", candidates(ime).get(0));
    }

    @Test
    public void moreGridSelectsAndSuppressesInTheWholeList() {
        Hosts ime = new Hosts().type("s");
        // The first page holds five candidates plus "更多", which opens the full list of nine in the
        // grid.
        assertEquals(6, candidates(ime).size());
        ime.button("更多").performClick();
        assertEquals("candidate grid", ime.shownPanel());
        List<String> whole = labels(ime.service.keyboardView.candidateGrid);
        assertEquals(List.of("是", "上", "说", "时间", "什么", "所以", "手机", "输入法", "上海"), whole);
        ime.button("输入法").performClick();
        assertEquals("输入法", ime.text());
        assertEquals("26-key", ime.shownPanel());

        ime.type("s").button("更多").performClick();
        // A long click suppresses the candidate and closes the grid, and after that the candidate
        // is absent from the whole list.
        ime.button("手机").performLongClick();
        assertEquals("26-key", ime.shownPanel());
        ime.button("更多").performClick();
        assertFalse(labels(ime.service.keyboardView.candidateGrid).contains("手机"));
        // Kept for good: a new start of the input method still leaves it out.
        Hosts again = new Hosts().type("shou");
        assertFalse(candidates(again).contains("手机"));
    }

    @Test
    public void editingKeys() {
        Hosts ime = new Hosts().type("nihao");
        // With a preedit, backspace removes its last letter, the space bar "卓输入法" commits the top
        // candidate and "完成" commits the raw letters. Without a preedit, backspace deletes from
        // the field and the space bar types a space.
        ime.button("⌫").performClick();
        assertEquals("niha", preedit(ime));
        ime.button("卓输入法").performClick();
        assertEquals("你好", ime.text());
        ime.type("ni").button("完成").performClick();
        assertEquals("你好ni", ime.text());
        ime.button("⌫").performClick();
        assertEquals("你好n", ime.text());
        ime.button("卓输入法").performClick();
        assertEquals("你好n ", ime.text());
    }

    @Test
    public void hardwareKeysGoThroughTheEngine() {
        Hosts ime = new Hosts();
        assertTrue(press(ime, KeyEvent.KEYCODE_N));
        assertTrue(press(ime, KeyEvent.KEYCODE_I));
        assertEquals("ni", preedit(ime));
        assertTrue(press(ime, KeyEvent.KEYCODE_SPACE));
        assertEquals("你", ime.text());
        // The highlight moves with the arrow keys and turns the page at its edge.
        ime.type("s");
        // The highlight starts on 是 at index 0 and reaches 什么 at index 4. The fifth press crosses
        // the edge and turns to page two with 所以 highlighted. One press left crosses back to 什么,
        // and space commits it.
        for (int i = 0; i < 5; i++) press(ime, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("所以", "手机", "输入法", "上海", "更多"), candidates(ime));
        press(ime, KeyEvent.KEYCODE_DPAD_LEFT);
        press(ime, KeyEvent.KEYCODE_SPACE);
        assertEquals("你什么", ime.text());
        // Keys the engine does not take return false: volume, and backspace while there is no
        // preedit.
        assertFalse(press(ime, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(press(ime, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void englishModeAndTraditionalCharset() {
        Hosts ime = new Hosts();
        ime.button("中").performClick();
        // In English mode letters go straight into the field with no preedit.
        ime.type("hi");
        assertEquals("hi", ime.text());
        assertEquals("", preedit(ime));
        ime.button("英").performClick();
        // "英" switches back to Chinese and "简" switches to traditional characters, so zhongguo's
        // top candidate is the traditional form and the charset button then reads "繁".
        ime.button("简").performClick();
        ime.type("zhongguo");
        assertEquals("中國", candidates(ime).get(0));
        ime.button("中國").performClick();
        assertEquals("hi中國", ime.text());
        assertEquals("繁", candidates(ime).get(1));
    }

    @Test
    public void t9SyllablesFilterCandidates() {
        Hosts ime = new Hosts();
        ime.button("9键").performClick();
        assertEquals("T9", ime.shownPanel());
        // The preedit shows the pressed digits, and the syllable row lists the pinyin spellings
        // those digits can form.
        ime.button("6 MNO").performClick();
        ime.button("4 GHI").performClick();
        assertEquals("64", preedit(ime));
        assertTrue(candidates(ime).contains("米"));
        ViewGroup syllables = ime.service.keyboardView.syllableList;
        assertEquals(List.of("ni", "mi", "ming"), labels(syllables));
        ime.button("ni").performClick();
        assertFalse(candidates(ime).contains("米"));
        // Picking a syllable filters the candidates to it and colours its button -1, which is
        // opaque white as an ARGB int. Picking it again clears the filter and restores the panel's
        // textColor.
        assertEquals(-1, ((Button) syllables.getChildAt(0)).getCurrentTextColor());
        ime.button("ni").performClick();
        assertTrue(candidates(ime).contains("米"));
        assertEquals(ime.service.keyboardView.textColor, ((Button) syllables.getChildAt(0)).getCurrentTextColor());
        ime.button("重输").performClick();
        assertEquals("", preedit(ime));
        ime.button("6 MNO").performClick();
        ime.button("4 GHI").performClick();
        ime.button("你").performClick();
        assertEquals("你", ime.text());
    }

    @Test
    public void symbolPanel() {
        Hosts ime = new Hosts();
        ime.button("123").performClick();
        assertEquals("symbols", ime.shownPanel());
        ime.button("@").performClick();
        ime.button("？").performClick();
        assertEquals("@？", ime.text());
        ime.button("返回").performClick();
        assertEquals("26-key", ime.shownPanel());
    }

    @Test
    public void shiftIsOneCapitalAndPunctuationIsFullWidth() {
        Hosts ime = new Hosts();
        ime.button("Shift").performClick();
        ime.button("H").performClick();
        assertEquals("H", ime.text());
        // Finding a lower-case h shows the shift was released after one capital, because the
        // lookup throws if only upper-case keys are visible.
        ime.button("h");
        ime.button("，").performClick();
        ime.button("。").performClick();
        assertEquals("H，。", ime.text());
        // With a preedit, punctuation first commits the top candidate and then itself.
        ime.type("ni").button("。").performClick();
        assertEquals("H，。你。", ime.text());
    }

    @Test
    public void startUpConfigAndCustomPhrases() throws Exception {
        // The files are written before the service starts, so its first load reads the layout, the
        // theme and the phrase. In the phrase file a tab separates the spelling from the phrase.
        Hosts.write("config.json", "{\"default_layout\":\"t9\",\"candidate_theme\":\"warm_paper\"}");
        Hosts.write("custom_phrases.tsv", "ni'hao\t拟好\n");
        Hosts ime = new Hosts();
        assertEquals("T9", ime.shownPanel());
        ime.button("6 MNO").performClick();
        // A single press of 6 already matches the custom phrase, which comes first.
        assertEquals("拟好", candidates(ime).get(0));
        // The theme reaches the view on the next field the input method starts on.
        ime.im.restartInput(ime.field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        assertEquals(0xFFEBE4D8, ((ColorDrawable) ime.service.keyboardView.getBackground()).getColor());
    }

    @Test
    public void unreadableConfigKeepsLayoutAndLoadsPhrases() throws Exception {
        Hosts.write("config.json", "{\"default_layout\":\"t9\"}");
        Hosts ime = new Hosts();
        // The broken JSON comes after start-up, so the reload must keep the layout it already has
        // while still loading the new phrases.
        Hosts.write("config.json", "{default_layout");
        Hosts.write("custom_phrases.tsv", "ni\t泥巴\n");
        ime.service.reloadReceiver.onReceive(ime.service, new Intent(RELOAD));
        assertEquals("T9", ime.shownPanel());
        ime.button("6 MNO").performClick();
        assertEquals("泥巴", candidates(ime).get(0));

        Hosts.write("config.json", "{\"default_layout\":\"qwerty\"}");
        // The receiver acts only on the reload action. An intent with another action, or no intent
        // at all, leaves the new qwerty config unread.
        ime.service.reloadReceiver.onReceive(ime.service, new Intent("other"));
        ime.service.reloadReceiver.onReceive(ime.service, null);
        assertEquals("T9", ime.shownPanel());
    }

    @Test
    public void withoutDictionaryKeysStillType() throws Exception {
        // A seed file without the expected leading bytes fails validation, so the engine never
        // starts. Keys then go straight into the field: a, b, backspace, space, and a newline for
        // "完成".
        Hosts.write("seed.zdict", "not a dictionary, no magic here, just text that is long enough....");
        Hosts ime = new Hosts();
        assertFalse(ime.service.engineReady);
        ime.type("ab");
        ime.button("⌫").performClick();
        ime.button("卓输入法").performClick();
        ime.button("完成").performClick();
        // Runs whatever the keys posted to the main looper before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a \n", ime.text());
    }

    /**
     * Shadows IoUtils in every test (robolectric.properties): copies go to the real copyTo, except
     * that a test can fill the storage partway through the next copy.
     */
    @Implements(IoUtils.class)
    public static class StorageFullOnce {
        /**
         * Set by a test and cleared by the first copy that sees it, so exactly one copy fails.
         */
        static boolean full;

        @ForType(IoUtils.class)
        interface Real {
            @Static @Direct long copyTo(InputStream in, OutputStream out);
        }

        @Implementation
        public static long copyTo(InputStream in, OutputStream out) throws IOException {
            if (!full) return Reflector.reflector(Real.class).copyTo(in, out);
            full = false;
            // Writes 16 bytes before failing, which leaves a partial file behind, like a disk that
            // filled mid-copy.
            out.write(in.readNBytes(16));
            throw new IOException("No space left on device");
        }
    }

    @Test
    public void seedCopyThatFailsPartwayIsCopiedAgain() {
        StorageFullOnce.full = true;
        Hosts ime = new Hosts().type("nihao");
        // Despite the truncated first copy, the engine comes up with the usual candidates.
        assertTrue(ime.service.engineReady);
        assertEquals(List.of("你好", "更多"), candidates(ime));
    }

    @Test
    public void finishInputAndDestroy() {
        Hosts ime = new Hosts().type("ni");
        ime.button("更多").performClick();
        // Finishing input drops the preedit and brings back the 26-key panel even though the grid
        // was open, and the keyboard keeps working afterwards.
        ime.service.onFinishInput();
        assertEquals("", preedit(ime));
        assertEquals("26-key", ime.shownPanel());
        ime.type("a");
        assertEquals("a", preedit(ime));

        Intent reload = new Intent(RELOAD).setPackage(ime.service.getPackageName());
        // The reload receiver is registered while the service lives. destroy unregisters it and
        // also stops the engine.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reload));
        ime.controller.destroy();
        assertFalse(ime.service.engineReady);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reload));
    }
}
