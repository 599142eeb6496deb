/*
 * Unit checks for two helpers: CompatHelper's platform wrappers, and how IoUtils.parseKeyOutcome
 * falls back on unreadable or partial engine replies.
 */
package com.soldatix.inputmethod.zhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import keyboard.CandidateItem;
import keyboard.CompatHelper;
import keyboard.KeyOutcome;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import util.IoUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void compatHelper() {
        View view = new View(RuntimeEnvironment.getApplication());
        CompatHelper.makeImportantForAutofill(view);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.getImportantForAutofill());
        assertTrue(CompatHelper.srgbColorSpace().isSrgb());
        // The range comes back lower-cased, so "zh-CN" reads as "zh-cn".
        assertEquals("zh-cn", CompatHelper.languageRange("zh-CN").getRange());
    }

    @Test
    public void keyOutcomeReading() {
        // Null, text that is not JSON and a JSON array all fall back to an empty object. The
        // outcome is therefore not consumed and its texts are empty.
        for (String unreadable : new String[] {null, "not json", "[1]"}) {
            KeyOutcome outcome = IoUtils.parseKeyOutcome(unreadable);
            assertFalse(outcome.consumed);
            assertEquals("", outcome.preeditText);
            assertEquals("", outcome.commitText);
        }
        KeyOutcome partial = IoUtils.parseKeyOutcome("{\"consumed\":true,\"candidates\":[{\"text\":\"你\"}]}");
        assertTrue(partial.consumed);
        assertEquals("", partial.preeditText);
        assertEquals("", partial.hudBadge);
        // The candidate's missing comment is read as "", and fields absent from the reply keep
        // their empty defaults.
        assertEquals(List.of(new CandidateItem("你", "")), partial.candidates);
        assertTrue(IoUtils.parseKeyOutcome("{\"consumed\":true}").candidates.isEmpty());
    }
}
