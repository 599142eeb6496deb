/*
 * Hosts the settings screen and routes its platform-channel calls to ImeMethodHandler. It also
 * holds the file helpers for lexicons: a header check for dictionary files and an asset copy that
 * writes to a temporary file before moving it into place. Document-picker results arrive in
 * onActivityResult. Request code 9001 hands the chosen Uri to LexiconImporter, and 9002 hands it
 * to LexiconExporter. Both run on the single-thread ioExecutor. The callback and content for a
 * request are read from the pending fields and cleared when its result arrives.
 */
package com.soldatix.inputmethod.zhuo;

import app.welnero.ImeMethodHandler;
import app.welnero.LexiconExporter;

import app.welnero.LexiconImporter;

import base.BaseActivity;

import channel.ResultCallback;

import util.IoUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainActivity extends BaseActivity {
    /**
     * Consumed once by the 9002 result; onActivityResult nulls it, along with
     * pendingExportContent, before dispatching, so a second result cannot report to the same
     * callback.
     */
    public ResultCallback pendingExportCallback;
    public String pendingExportContent;
    public ResultCallback pendingPickCallback;
    public static final byte[] fileMagic = {90, 72, 68, 73, 67, 84, 48, 49}; // "ZHDICT01"
    /**
     * A single worker thread, so an import and an export never run at the same time, and neither
     * runs on the main thread.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers the platform-channel handler, as the engine set-up of the host does, so that the
     * settings UI's calls reach ImeMethodHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMethodCallHandler(new ImeMethodHandler(this));
    }

    /**
     * Returns true only if the file exists, is at least 64 bytes long and its first 8 bytes equal
     * fileMagic. A 63-byte file is rejected without being opened, and any I/O error yields false.
     */
    public static boolean isValidDictionary(File file) {
        if (file.exists() && file.length() >= 64L) {
            try {
                byte[] buf = new byte[8];
                FileInputStream fileInputStream = new FileInputStream(file);
                int read;
                try {
                    read = fileInputStream.read(buf);
                } catch (Throwable th) {
                    IoUtils.closeFinally(fileInputStream, th);
                    throw th;
                }
                // read may return fewer bytes than asked for; a short header counts as invalid
                // rather than being read again.
                if (read != 8) {
                    fileInputStream.close();
                    return false;
                }
                fileInputStream.close();
                return Arrays.equals(buf, fileMagic);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Streams the asset in 64 KiB chunks to a sibling file with a .tmp suffix and only then
     * renames it onto the target, so the target is replaced only after the copy completed. Any
     * exception is swallowed before the rename, which leaves the target as it was.
     */
    public final void copyAssetToFile(File file, String assetPath) {
        try {
            File temporaryFile = new File(file.getAbsolutePath() + ".tmp");
            InputStream openInputStream = getAssets().open(assetPath);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(temporaryFile);
                try {
                    byte[] buf = new byte[65536];
                    while (true) {
                        int read = openInputStream.read(buf);
                        // read returns -1 at end of stream; a result of 0 also ends the loop.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buf, 0, read);
                    }
                } catch (Throwable th) {
                    IoUtils.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th2) {
                IoUtils.closeFinally(openInputStream, th2);
                throw th2;
            }
            openInputStream.close();
            temporaryFile.renameTo(file);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Executor executor = this.ioExecutor;
        // The pick result takes the callback and clears the field before dispatching, so each pick
        // reports at most once.
        if (requestCode == 9001) {
            ResultCallback callback = this.pendingPickCallback;
            this.pendingPickCallback = null;
            // A cancelled result or one without a Uri reports null to the
            // callback.
            if (resultCode == RESULT_OK && (data == null ? null : data.getData()) != null) {
                Uri uri = data.getData();
                // The import runs on ioExecutor with the chosen Uri and the callback taken above.
                executor.execute(new LexiconImporter(this, uri, callback, 0));
                return;
            } else if (callback != null) {
                callback.success(null);
                return;
            } else {
                return;
            }
        }
        // The export result takes both pending values and clears both fields whatever the result
        // code is.
        if (requestCode == 9002) {
            ResultCallback callback2 = this.pendingExportCallback;
            String content = this.pendingExportContent;
            // Missing content is passed to the exporter as an empty text rather than null.
            if (content == null) {
                content = "";
            }
            this.pendingExportCallback = null;
            this.pendingExportContent = null;
            if (resultCode == RESULT_OK && (data == null ? null : data.getData()) != null) {
                Uri uri2 = data.getData();
                executor.execute(new LexiconExporter(this, uri2, content, callback2));
            } else if (callback2 != null) {
                // A cancelled save, or one without a Uri, reports false, while a cancelled pick
                // reports null.
                callback2.success(Boolean.FALSE);
            }
        }
    }
}
