/*
 * Thin wrappers over the Kotlin standard library's stream and file helpers, plus a lenient reader
 * that turns the engine's JSON reply into a KeyOutcome and its candidate list. Every field is read
 * with an opt call, so a reply with missing or wrongly typed fields still yields a complete
 * outcome instead of throwing.
 */
package util;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import keyboard.CandidateItem;
import keyboard.KeyOutcome;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stream and file helpers, and the reader of the engine's key outcomes.
 */
public class IoUtils {
    /**
     * Closes the stream after a failure; a failure to close is added to the given error.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static long copyTo(InputStream in, OutputStream out) {
        // Copies until the input ends through a buffer of 8192 bytes and returns the number of
        // bytes copied.
        return ByteStreamsKt.copyTo(in, out, 8192);
    }

    public static String readText(File file) {
        // Decodes the whole file as UTF-8.
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    /**
     * Reads the engine's JSON object, keyed by KeyOutcome's field names. Missing keys give
     * false, 0, "" or an empty list; null or unreadable text gives an outcome that is not
     * consumed, so the key falls through to the field.
     */
    public static KeyOutcome parseKeyOutcome(String json) {
        JSONObject o;
        try {
            // Null becomes empty text, which the JSONObject constructor rejects. Null, text that
            // is not JSON and a top-level array therefore all reach the catch and get an empty
            // object.
            o = new JSONObject(json == null ? "" : json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        List<CandidateItem> candidates = new ArrayList<>();
        JSONArray array = o.optJSONArray("candidates");
        // A missing or non-array "candidates" value gives null and so an empty list. Entries that
        // are not objects are skipped, and a missing text or comment becomes "".
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                candidates.add(new CandidateItem(item.optString("text", ""), item.optString("comment", "")));
            }
        }
        return new KeyOutcome(o.optBoolean("consumed"), o.optBoolean("hasCommit"),
                o.optString("commitText", ""), o.optString("preeditText", ""),
                o.optInt("preeditCaretUtf16"), o.optInt("highlightedIndex"), o.optInt("pageIndex"),
                o.optInt("totalPages"), o.optBoolean("hasPrevPage"), o.optBoolean("hasNextPage"),
                o.optBoolean("isChineseMode"), o.optBoolean("isChinesePunct"),
                o.optBoolean("isTraditional"), o.optString("hudBadge", ""), candidates);
    }
}
