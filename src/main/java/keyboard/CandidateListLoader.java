/*
 * Supplies candidates as a Kotlin Function0, so a caller gets a freshly parsed list on each
 * invoke; nothing is cached between calls.
 */
package keyboard;

import com.soldatix.inputmethod.zhuo.ime.ZhuoNativeBridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CandidateListLoader implements Function0 {
    // Loads candidates from the native engine: JSON to (text, comment) pairs, or an empty list when
    // the JSON is invalid.
    @Override
    public Object invoke() {
        ZhuoNativeBridge bridge = ZhuoNativeBridge.INSTANCE;
        String raw = bridge.nativePeekCandidates(0, 100);
        Intrinsics.checkNotNullParameter(raw, "raw");
        try {
            JSONArray arr = new JSONArray(raw);
            // The list is sized to the array length up front, because exactly one item is added
            // per element.
            ArrayList arrayList = new ArrayList(arr.length());
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optString with a default of "" turns a missing key into an empty string rather
                // than an error. For {"text":"x"}, the item is ("x", "").
                String text = obj.optString("text", "");
                Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                String comment = obj.optString("comment", "");
                Intrinsics.checkNotNullExpressionValue(comment, "optString(...)");
                arrayList.add(new CandidateItem(text, comment));
            }
            return arrayList;
        } catch (Exception e) {
            return EmptyList.INSTANCE;
        }
    }
}
