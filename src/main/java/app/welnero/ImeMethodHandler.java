/*
 * Answers named method calls on a MainActivity and unpacks key-event replies for a
 * KeyEventCallback. Which role applies depends on what target holds: onMethodCall casts it to
 * MainActivity, while onKeyEventReply expects another ImeMethodHandler whose own target is the
 * callback. Most calls reply at once. Dictionary extraction replies later from ioExecutor through
 * the activity's main handler. The two document calls store their callback on the activity and
 * start a document activity without replying.
 */
package app.welnero;

import invocation.MethodCall;

import keyevent.KeyEventCallback;

import channel.ResultCallback;

import messaging.MessageReply;
import messaging.MethodCallHandler;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.soldatix.inputmethod.zhuo.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImeMethodHandler implements MethodCallHandler, MessageReply {
   public final Object target;

   public ImeMethodHandler(Object target) {
      this.target = target;
   }

   @Override
   public void onKeyEventReply(Object message) {
      ImeMethodHandler obj = (ImeMethodHandler)this.target;
      boolean handled = false;
      // A null message, or a reply whose handled field cannot be read as a boolean, counts as not
      // handled.
      if (message != null)
         try {
            handled = ((JSONObject) message).getBoolean("handled");
         } catch (JSONException exception) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + exception);
         }
      ((KeyEventCallback) obj.target).onKeyEventHandled(handled);
   }

   @Override
   public void onMethodCall(MethodCall call, ResultCallback result) {
      MainActivity that = (MainActivity)this.target;
      Intrinsics.checkNotNullParameter(call, "call");
      String method = (String)call.method;
      // A call with no method name is answered as not implemented before the switch, because
      // switching on a null string would throw.
      if(method == null) {
         result.notImplemented();
         return;
      }
      switch(method) {
         case "openImeSettings": {
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            // Starts settings in a new task and replies true as soon as it is launched, whatever
            // the user does there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            that.startActivity(intent);
            result.success(Boolean.TRUE);
            return;
         }
         case "ensureSystemDictExtracted": {
            File dictDir = new File(that.getFilesDir(), "zhuo_ime");
            if(!dictDir.exists()) {
               dictDir.mkdirs();
            }

            File targetSystemDict = new File(dictDir, "system.zdict");
            // If a valid extracted dictionary already exists, its path is returned synchronously.
            // Otherwise LexiconImporter runs with mode 1, which is any non-zero mode, copies the
            // bundled asset on ioExecutor, and replies later with the path, or with null if the
            // copy is not valid.
            if(MainActivity.isValidDictionary(targetSystemDict)) {
               result.success(targetSystemDict.getAbsolutePath());
               return;
            }

            that.ioExecutor.execute(new LexiconImporter(that, targetSystemDict, result,1));
            return;
         }
         case "notifyConfigUpdated": {
            // setPackage limits the broadcast to receivers in this app's own package.
            Intent updateIntent = new Intent("com.soldatix.inputmethod.zhuo.RELOAD_CONFIG").setPackage(that.getPackageName());
            that.sendBroadcast(updateIntent);
            result.success(null);
            break;
         }case "exportTextFile": {
            String fileName = (String)call.argument("fileName");
            if(fileName == null) {
               fileName = "zhuo_user_lexicon.tsv";
            }

            String content = (String)call.argument("content");
            if(content == null) {
               content = "";
            }

            // No reply is sent here. The callback and content are kept on the activity, and a
            // second export before the first completes overwrites both. Request code 9002 marks
            // this document request.
            that.pendingExportCallback = result;
            that.pendingExportContent = content;
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("text/tab-separated-values");
            intent.putExtra("android.intent.extra.TITLE", fileName);
            that.startActivityForResult(intent, 9002);
            break;
         }case "pickImportFile": {
            // Same pattern as export: the callback waits on the activity, and 9001 marks the
            // open-document request.
            that.pendingPickCallback = result;
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            that.startActivityForResult(intent, 9001);
            break;
         }


        case "showImePicker": {
            Object inputService1 = that.getSystemService("input_method");
            InputMethodManager imm1 = inputService1 instanceof InputMethodManager ? (InputMethodManager)inputService1 : null;
            if(imm1 != null) {
               imm1.showInputMethodPicker();
            }

            // Replies true only if the input method manager was obtained, meaning the picker was
            // asked to show.
            result.success(Boolean.valueOf(imm1 != null));
            break;
         }

          case "getImeStatus": {
               boolean isEnabledInSystem = false;
               boolean isSelectedAsDefault = false;
               Object candidate = that.getSystemService("input_method");
               InputMethodManager imm = candidate instanceof InputMethodManager ? (InputMethodManager)candidate : null;
               String packageName = that.getPackageName();
               if(imm != null) {
                  // Enabled means any enabled input method belongs to this app's package; the loop
                  // stops at the first match.
                  List enabledInputMethodList = imm.getEnabledInputMethodList();
                  if(enabledInputMethodList != null && !enabledInputMethodList.isEmpty()) {
                     Iterator iterator = enabledInputMethodList.iterator();

                     while(true) {
                        if(!iterator.hasNext()) {
                           break;
                        }

                        if(Intrinsics.areEqual(((InputMethodInfo)iterator.next()).getPackageName(), packageName)) {
                           isEnabledInSystem = true;
                           break;
                        }
                     }
                  }
               }

               String defaultInputMethod = Settings.Secure.getString(that.getContentResolver(), "default_input_method");
               if(defaultInputMethod == null) {
                  defaultInputMethod = "";
               }

               // The setting holds package/class, so with package a.b the value a.b/.Svc counts as
               // default while a.bc/.Svc does not. A missing setting becomes empty and counts as
               // not default.
               isSelectedAsDefault = defaultInputMethod.startsWith(packageName + "/");
               // One of three status messages, chosen default first, then enabled, then neither.
               Object statusSummary = isSelectedAsDefault?"卓输入法已启用并设为当前默认系统输入法":(isEnabledInSystem ? "卓输入法已在系统启用，可点击下方按钮切换为默认输入法" : "请前往系统设置开启「卓输入法」，然后切换输入法即可全局使用");
               result.success(MapsKt.mapOf(new Pair[]{new Pair("platformName", "android"), new Pair("isEnabledInSystem", Boolean.valueOf(isEnabledInSystem)), new Pair("isSelectedAsDefault", Boolean.valueOf(isSelectedAsDefault)), new Pair("supportsDirectImePicker", Boolean.TRUE), new Pair("statusSummary", statusSummary)}));
               break;
            }

            case "getSharedPaths": {
               File dictDir = new File(that.getFilesDir(), "zhuo_ime");
               if(!dictDir.exists()) {
                  dictDir.mkdirs();
               }

               File targetSystemDict = new File(dictDir, "system.zdict");
               File targetSeedDict = new File(dictDir, "seed.zdict");
               // The seed dictionary is copied on the calling thread when it is missing or
               // invalid. The system dictionary is not extracted here; needsExtract reports
               // whether it still lacks a valid copy, and ensureSystemDictExtracted is the call
               // that extracts it.
               if(!MainActivity.isValidDictionary(targetSeedDict)) {
                  that.copyAssetToFile(targetSeedDict, "flutter_assets/assets/dict/seed.zdict");
               }

               result.success(MapsKt.mapOf(new Pair[]{new Pair("userDirPath", dictDir.getAbsolutePath()), new Pair("systemDictPath", targetSystemDict.getAbsolutePath()), new Pair("seedDictPath", targetSeedDict.getAbsolutePath()), new Pair("needsExtract", !MainActivity.isValidDictionary(targetSystemDict))}));
               break;
            }
            default:
            result.notImplemented();}
   }
}
