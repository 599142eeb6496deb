/*
 * Runnable walkthrough that starts the settings activity and the input method as their hosts would
 * and prints each step: the IME status, the shared paths, whether the seed dictionary is valid,
 * the extracted system dictionary, then the engine's readiness, the panel shown, the preedit after
 * typing nihao and the field after tapping its candidate. It asserts nothing and only shows what
 * each call returns.
 */
package com.soldatix.inputmethod.zhuo;

import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (README): launches the settings app and the input method, as their hosts would. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("getImeStatus: " + Hosts.call(settings, "getImeStatus", null));
        Map<?, ?> paths = (Map<?, ?>) Hosts.call(settings, "getSharedPaths", null);
        System.out.println("getSharedPaths: " + paths);
        // The seed path from getSharedPaths is checked directly with MainActivity's validity test.
        System.out.println("seed dictionary valid: " + MainActivity.isValidDictionary(new File((String) paths.get("seedDictPath"))));
        System.out.println("ensureSystemDictExtracted: " + Hosts.call(settings, "ensureSystemDictExtracted", null));

        Hosts ime = new Hosts();
        System.out.println("engine ready: " + ime.service.engineReady);
        System.out.println("keyboard panel: " + ime.shownPanel());
        ime.type("nihao");
        System.out.println("typed nihao, preedit: " + ime.service.keyboardView.statusText.getText());
        ime.button("你好").performClick();
        System.out.println("tapped 你好, field: " + ime.text());
    }
}
