/*
 * Connects a Cocos game's script layer to the TapTap SDK for login, play-time compliance, payment
 * limits, cloud saves and reviews, and to a few device tasks. Script calls the public static
 * methods, and most of them answer by evaluating a `window.onXxx` callback through
 * CocosJavascriptJavaBridge.evalString on the game thread, often passing a JSON string made
 * JS-safe by escapeJs. Shared state is the static `instance`, set in onCreate, and
 * `tapTapAccount`, set only after a successful tapTapLogin, so account-based calls need that login
 * first. cleanAdPackages walks the app's own storage roots and deletes ad cache folders and APKs
 * that match fixed name lists. Lifecycle overrides forward each event to SDKWrapper.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlinx.serialization.json.JsonElement;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    /**
     * Log tag used only by the cache and APK cleaning methods; TapTap and bridge logging pass
     * their own literal tags.
     */
    private static final String TAG = "AdCacheCleaner";
    /**
     * Each name is compared case-insensitively with whole directory names at any depth under a
     * storage root, and every matching directory is deleted with all its contents.
     */
    private static final String[] AD_CACHE_FOLDER_NAMES = new String[]{
        "SigImageCache",
        "com_qq_e_download",
        "ksadsdk",
        "pangle_com.byted.pangle",
        "wind",
        "GDTDOWNLOAD",
        "tt_ad",
        "pangle",
        "baidu",
        "mobads",
        "mbridge",
        "mintegral",
        "mtg",
        "tapad",
        "taptap_ad"
    };

    /**
     * These markers are substrings matched against the lowercased absolute path of each .apk file,
     * so a marker that appears in any parent directory name is enough; for example
     * `.../cache/wind/game.apk` matches "wind".
     */
    private static final String[] AD_APK_PATH_KEYS = new String[]{
        "ksad",
        "kuaishou",
        "pangle",
        "byted",
        "gdt",
        "com_qq_e",
        "sigmob",
        "wind",
        "baidu",
        "mobads",
        "mbridge",
        "mintegral",
        "mtg",
        "tapad",
        "taptap_ad"
    };

    /**
     * Set in onCreate and never cleared in this class, so the static bridge methods see null until
     * the first activity is created.
     */
    private static AppActivity instance;
    /**
     * Written only by the login success callback in tapTapLogin; getCharacterId, startTapTapSubmit
     * and startupTapCompliance read it, so it is null until a login has succeeded.
     */
    private  TapTapAccount tapTapAccount;
    /**
     * Static, so the compliance callback is registered at most once per process even when
     * tapTapLogin runs again or a new activity instance is created.
     */
    private  static boolean isComplianceRegistered = false;


    /**
     * The Handler is built while the activity is constructed, so messages sent from OkHttp's
     * worker threads in startTapTapSubmit are handled on that thread's looper; it only logs the
     * text and returns true to mark each message handled.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Both senders in startTapTapSubmit always set obj, so the null check only matters for
            // messages from elsewhere.
            if (msg.obj!=null){
                Log.e("startTapTapSubmit", ":===  " + msg.obj.toString());

            }
            return true;
        }
    });

    /**
     * Returns null before the first onCreate; callers that dereference it without a check need the
     * activity to exist.
     */
    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * Context directory getters can return null, for example when external storage is unavailable,
     * so null and missing directories are dropped here and callers get only existing roots.
     */
    private static void addIfExists(List<File> roots, File file) {
        if (file != null && file.exists()) {
            roots.add(file);
        }
    }

    // 转义后再拼入 JS 单引号字符串，避免破坏 evalString 的语法
    private static String escapeJs(String value) {
        // Null passes through as null; the callers in this class only pass JSON text produced by
        // JSONObject.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first: if the quote were escaped first, its new backslash
        // would then be doubled too. Example: `a\b'c` becomes `a\\b\'c`, which a JS single-quoted
        // literal reads back as the original text; raw newlines are escaped because a literal
        // cannot span lines.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Escapes the message the same way escapeJs does; a null message throws inside the try and is
     * only logged, so script gets no callback for it.
     */
    private static void callCocosComplianceCallback(int code, String message) {
        // Posts to the game thread, where script evaluation runs, because SDK and network
        // callbacks arrive on other threads.
        CocosHelper.runOnGameThread(() -> {
            try {
                // 转义单引号等特殊字符避免 JS 语法错误
                String safeMessage = message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                // The `window.f && window.f(...)` guard makes the call a no-op when script has not
                // defined the handler. Example: code 1050 with message 游戏时间已用完 produces
                // `window.onTapTapComplianceCallback(1050,'游戏时间已用完')`.
                String js = "window.onTapTapComplianceCallback && window.onTapTapComplianceCallback(" + code + ",'" + safeMessage + "')";
                CocosJavascriptJavaBridge.evalString(js);
            } catch (Exception e) {
                Log.e("CocosBridge", "防沉迷回调 evalString 执行失败", e);
            }
        });
    }

    private static void callCocosLoginSuccess() {
        CocosHelper.runOnGameThread(() -> {
            try {
                CocosJavascriptJavaBridge.evalString("window.onTapTapLoginSuccess && window.onTapTapLoginSuccess()");
            } catch (Exception e) {
                Log.e("CocosBridge", "evalString 执行失败", e);
            }
        });
    }

    /**
     * 使用 TapTap 合规组件检查充值限制（单位：分）
     * @param amountInFen 充值金额（分）
     */
    public static void checkTapPaymentLimit(String amountInFen) {
        // A missing activity is reported through the compliance callback with code 1200, not
        // through onTapPaymentCheckResult, so script must listen on both.
        AppActivity activity = AppActivity.getInstance();
        if (activity == null) {
            callCocosComplianceCallback(1200, "activity 为空");
            return;
        }
        int amount;
        try {
            // The amount must be a whole number of fen that fits in an int: "600" gives 600, while
            // "6.00", an empty string, null or a value above Integer.MAX_VALUE all land in the
            // catch and report code 1200.
            amount = Integer.parseInt(amountInFen);
        } catch (NumberFormatException e) {
            callCocosComplianceCallback(1200, "金额格式错误:" + amountInFen);
            return;
        }
        Log.d("TapTapCompliance", "检查充值限制，金额=" + amount + "分");
        TapTapCompliance.checkPaymentLimit(activity, amount, new TapTapCallback<CheckPaymentResult>() {
            @Override
            public void onSuccess(CheckPaymentResult checkPaymentResult) {
                // Script sees 1 when the SDK allows the payment, 0 when it refuses, and -1 from
                // onFail.
                boolean status = checkPaymentResult.getStatus();
                int result = status ? 1 : 0;
                Log.d("TapTapCompliance", "充值检查结果 status=" + status);
                CocosHelper.runOnGameThread(() -> {
                    try {
                        CocosJavascriptJavaBridge.evalString("window.onTapPaymentCheckResult && window.onTapPaymentCheckResult(" + result + ")");
                    } catch (Exception e) {
                        Log.e("CocosBridge", "充值检查回调 evalString 失败", e);
                    }
                });
            }

            // Cancel sends nothing to script, so a script waiting on onTapPaymentCheckResult gets
            // no answer in this case.
            @Override
            public void onCancel() {
                Log.d("TapTapCompliance", "充值检查取消");
            }

            @Override
            public void onFail(@NonNull TapTapException e) {
                Log.e("TapTapCompliance", "充值检查失败: " + e.getMessage());
                CocosHelper.runOnGameThread(() -> {
                    try {
                        CocosJavascriptJavaBridge.evalString("window.onTapPaymentCheckResult && window.onTapPaymentCheckResult(-1)");
                    } catch (Exception ex) {
                        Log.e("CocosBridge", "充值检查失败 evalString 失败", ex);
                    }
                });
            }
        });
    }

    private static int cleanAdApkFiles(File root) {
        // Collects every .apk under root first and filters and deletes afterwards, so deletion
        // never changes a directory while it is being listed.
        List<File> apkFiles = new ArrayList<>();
        findApkFilesRecursive(root, apkFiles);
        int deleted = 0;
        for (File apkFile : apkFiles) {
            // The count includes only files that matched a marker and were really deleted; a
            // failed delete is logged in tryDeleteFile and not counted.
            if (isAdApkPath(apkFile.getAbsolutePath()) && tryDeleteFile(apkFile)) {
                deleted++;
            }
        }
        return deleted;
    }

    private static Set<String> cleanAdCacheFolders(File root) {
        // Holds folder names, not paths, so several deleted matches of one name show up once in
        // the log.
        Set<String> deletedFolders = new HashSet<>();
        for (String folderName : AD_CACHE_FOLDER_NAMES) {
            List<File> matches = findDirectoriesByName(root, folderName);
            for (File match : matches) {
                // A nested match is listed after its parent, so deleting the parent first also
                // removes it. Example: root/tt_ad/x/tt_ad gives two matches; the first call
                // deletes both and the second returns false because the directory no longer
                // exists.
                if (tryDeleteDirectory(match)) {
                    deletedFolders.add(folderName);
                }
            }
        }
        return deletedFolders;
    }

    /**
     * Reports nothing to script; the outcome is only logged. Folders are cleaned before APKs
     * within each root, so APKs inside a deleted cache folder are already gone and do not add to
     * the APK count.
     */
    public static void cleanAdPackages() {
        if (AppActivity.getInstance() == null) {
            Log.e(TAG, "appActivity 为 null，清理失败");
            return;
        }

        Set<String> deletedFolders = new HashSet<>();
        int deletedApkCount = 0;

        for (File root : getAppStorageRoots(AppActivity.getInstance())) {
            if (root == null || !root.exists()) {
                continue;
            }
            deletedFolders.addAll(cleanAdCacheFolders(root));
            deletedApkCount += cleanAdApkFiles(root);
        }
        // deletedFolders may be empty, in which case 无 is printed instead of an empty join.
        Log.i(TAG, "已清除的缓存文件夹有：" + (deletedFolders.isEmpty() ? "无" : join(",", deletedFolders))
                + "\n已清除的Apk数量：" + deletedApkCount);
    }

    /**
     * 创建TapTap 存档方法
     *
     * @param filePath    存档文件路径
     * @param name        存档名称
     * @param extra       扩展字段
     * @param characterId 存档记录的天数
     */
    public static void createTapMetaData(String filePath, String name, String extra, int characterId) {
        // The day number is written twice, as the summary text and as playtime. Example:
        // characterId 7 gives summary 第7天 and playtime 7. Only onArchiveCreated and onRequestError
        // report back; the other callback methods must be overridden but stay empty.
        Log.d("TapCloudSave", "创建存档 filePath=" + filePath + " Name=" + name + " day=" + characterId);
        TapTapCloudSave.createArchive(
                new ArchiveMetadata.Builder()
                        .setName(name)
                        .setSummary("第" + characterId + "天")
                        .setExtra(extra)
                        .setPlaytime(characterId)
                        .build(),
                filePath,
                null,
                new TapCloudSaveRequestCallback() {
                    @Override
                    public void onArchiveListResult(@NonNull List<ArchiveData> list) {
                    }
                    @Override
                    public void onArchiveCoverResult(@NonNull byte[] bytes) {
                    }

                    @Override
                    public void onArchiveUpdated(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveDataResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveCreated(@NonNull ArchiveData data) {
                        // On success script receives a JSON string with code 0 and a data object
                        // holding the archive's uuid, fileId, name, summary, extra and playtime,
                        // which it must parse itself.
                        Log.d("TapCloudSave", "创建存档成功 uuid=" + data.getUuid());
                        try {
                            JSONObject archive = new JSONObject();
                            archive.put("uuid", data.getUuid());
                            archive.put("fileId", data.getFileId());
                            archive.put("name", data.getName());
                            archive.put("summary", data.getSummary());
                            archive.put("extra", data.getExtra());
                            archive.put("playtime", data.getPlaytime());
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "创建成功");
                            result.put("data", archive);
                            // Escaped so the JSON text can sit inside the single-quoted JS
                            // argument; a failure while building it is only logged and script gets
                            // no callback.
                            String finalJson = escapeJs(result.toString());
                            CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString("window.onTapCreateMetaDataResult && window.onTapCreateMetaDataResult('" + finalJson + "')"));
                        } catch (Exception e) {
                            Log.e("TapCloudSave", "序列化创建结果失败", e);
                        }
                    }

                    @Override
                    public void onArchiveDeleted(@NonNull ArchiveData archiveData) {
                    }

                    @Override
                    public void onRequestError(int code, @NonNull String msg) {
                        // Example: code 404 with msg `not "here"` gives JSON text
                        // `{"code":404,"msg":"not \"here\""}`; escapeJs then doubles the
                        // backslashes, and the JS literal reads back to that exact JSON.
                        Log.e("TapCloudSave", "创建存档失败 code=" + code + " msg=" + msg);
                        CocosHelper.runOnGameThread(() -> {
                            // The error JSON is assembled by hand. code is an int and goes in
                            // bare, and only msg is quoted as a JSON string, then escaped for JS.
                            CocosJavascriptJavaBridge.evalString("window.onTapCreateMetaDataResult && window.onTapCreateMetaDataResult('{\"code\":" + code + ",\"msg\":" + escapeJs(JSONObject.quote(msg)) + "}')");
                        });
                    }
                }
        );
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. The first failure throws and ends the walk, so entries not yet reached stay on
     * disk.
     */
    private static void deleteRecursive(File file) throws Exception {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; the children are then skipped and the
            // directory's own delete below fails and throws.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (!file.delete()) {
            throw new Exception("无法删除: " + file.getAbsolutePath());
        }
    }

    /**删除存档方法
     *
     * @param uuid 存档 UUID
     */
    public static void deleteTapMetaData(String uuid) {
        // Only onArchiveDeleted and onRequestError report back to script, through
        // onTapDeleteMetaDataResult.
        Log.d("TapCloudSave", "删除存档 uuid=" + uuid);
        TapTapCloudSave.deleteArchive(
                uuid,
                new TapCloudSaveRequestCallback() {
                    @Override
                    public void onArchiveListResult(@NonNull List<ArchiveData> list) {
                    }
                    @Override
                    public void onArchiveCoverResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveCreated(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveDataResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveUpdated(@NonNull ArchiveData archiveData) {
                    }

                    @Override
                    public void onArchiveDeleted(@NonNull ArchiveData data) {
                        Log.d("TapCloudSave", "删除存档成功 uuid=" + data.getUuid());
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "删除成功");
                            // The success JSON has uuid and fileId at its top level, unlike the
                            // create result, which nests them in a data object.
                            result.put("uuid", data.getUuid());
                            result.put("fileId", data.getFileId());
                            String finalJson = escapeJs(result.toString());
                            CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString("window.onTapDeleteMetaDataResult && window.onTapDeleteMetaDataResult('" + finalJson + "')"));
                        } catch (Exception e) {
                            Log.e("TapCloudSave", "序列化删除结果失败", e);
                        }
                    }

                    @Override
                    public void onRequestError(int code, @NonNull String msg) {
                        Log.e("TapCloudSave", "删除存档失败 code=" + code + " msg=" + msg);
                        CocosHelper.runOnGameThread(() -> {
                            CocosJavascriptJavaBridge.evalString("window.onTapDeleteMetaDataResult && window.onTapDeleteMetaDataResult('{\"code\":" + code + ",\"msg\":" + escapeJs(JSONObject.quote(msg)) + "}')");
                        });
                    }
                }
        );
    }

    /**下载存档方法
     *
     * @param uuid   存档 UUID
     * @param fileId 存档文件 ID
     */
    public static void downTapMetaData(String uuid, String fileId) {
        // Only onArchiveDataResult and onRequestError report back, through
        // onTapDownMetaDataResult.
        Log.d("TapCloudSave", "下载存档 uuid=" + uuid + " fileId=" + fileId);
        TapTapCloudSave.getArchiveData(
                uuid, fileId,
                new TapCloudSaveRequestCallback() {
                    @Override
                    public void onArchiveListResult(@NonNull List<ArchiveData> list) {
                    }
                    @Override
                    public void onArchiveCoverResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveCreated(@NonNull ArchiveData archiveData) {

                    }
                    @Override
                    public void onArchiveDeleted(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveUpdated(@NonNull ArchiveData archiveData) {
                    }

                    @Override
                    public void onArchiveDataResult(@NonNull byte[] data) {
                        Log.d("TapCloudSave", "下载存档数据成功, 大小=" + data.length);
                        try {
                            // The raw archive bytes are sent as Base64 so they fit in a JSON
                            // string; NO_WRAP keeps it on one line. Example: 3 bytes become 4
                            // characters, and an empty archive gives an empty string.
                            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "下载成功");
                            result.put("data", base64);
                            String finalJson = escapeJs(result.toString());
                            CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString("window.onTapDownMetaDataResult && window.onTapDownMetaDataResult('" + finalJson + "')"));
                        } catch (Exception e) {
                            // Any failure while building the JSON is reported to script as code
                            // -1, so script gets an answer in every branch.
                            Log.e("TapCloudSave", "Base64 编码失败", e);
                            CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString("window.onTapDownMetaDataResult && window.onTapDownMetaDataResult('{\"code\":-1,\"msg\":\"Base64编码失败\"}')"));
                        }
                    }

                    @Override
                    public void onRequestError(int code, @NonNull String msg) {
                        Log.e("TapCloudSave", "下载存档失败 code=" + code + " msg=" + msg);
                        CocosHelper.runOnGameThread(() -> {
                            CocosJavascriptJavaBridge.evalString("window.onTapDownMetaDataResult && window.onTapDownMetaDataResult('{\"code\":" + code + ",\"msg\":" + escapeJs(JSONObject.quote(msg)) + "}')");
                        });
                    }
                }
        );
    }

    /**
     * Sends no callback to script. tapTapAccount is not cleared, so getCharacterId still returns
     * the previous openId until the next successful login replaces it.
     */
    public static void exitTapTapCompliance() {
        // 1. 退出防沉迷认证
        TapTapCompliance.exit();

        // 2. 显式调用 TapTapLogin.logout() 清除本地登录缓存
        TapTapLogin.logout();

        Log.d("TapTapCompliance", "已退出防沉迷认证并清除 TapTap 登录缓存");
    }

    /**
     * Depth-first walk that adds each file whose name ends in .apk in any letter case. An
     * exception, such as a denied listing, is logged and ends only this directory's loop; files
     * already added stay in results.
     */
    private static void findApkFilesRecursive(File dir, List<File> results) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }

        try {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }

            for (File child : children) {
                if (child.isDirectory()) {
                    findApkFilesRecursive(child, results);
                } else if (child.getName().toLowerCase().endsWith(".apk")) {
                    results.add(child);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "findApkFilesRecursive failed: " + dir.getAbsolutePath() + ", " + e.getMessage());
        }
    }

    /**
     * Returns every directory under root whose name equals targetName ignoring case, in walk
     * order, so a parent always comes before matches nested inside it.
     */
    private static List<File> findDirectoriesByName(File root, String targetName) {
        List<File> results = new ArrayList<>();
        findDirsRecursive(root, targetName, results);
        return results;
    }

    private static void findDirsRecursive(File dir, String targetName, List<File> results) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }

        try {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }

            for (File child : children) {
                if (!child.isDirectory()) {
                    continue;
                }
                // The walk still descends into a matching directory, so nested directories with
                // the same name are found too.
                if (child.getName().equalsIgnoreCase(targetName)) {
                    results.add(child);
                }
                findDirsRecursive(child, targetName, results);
            }
        } catch (Exception e) {
            Log.w(TAG, "findDirsRecursive failed: " + dir.getAbsolutePath() + ", " + e.getMessage());
        }
    }

    /**
     * The roots are, in order, internal cache, internal files, external cache, the top-level
     * external files directory and the code cache; only those that exist are returned.
     */
    private static List<File> getAppStorageRoots(Context context) {
        List<File> roots = new ArrayList<>();
        addIfExists(roots, context.getCacheDir());
        addIfExists(roots, context.getFilesDir());
        addIfExists(roots, context.getExternalCacheDir());
        addIfExists(roots, context.getExternalFilesDir(null));
        addIfExists(roots, context.getCodeCacheDir());
        return roots;
    }

    /**获取玩家唯一标识（TapTap openId）
     */
    public static String getCharacterId() {
        // Needs a completed tapTapLogin so that instance and tapTapAccount are set; it returns the
        // openId of the latest successful login.
        Log.d("getCharacterId", "获取TapTap用户唯一ID");
        return instance.tapTapAccount.getOpenId();
    }

    /**
     * The SDK call is synchronous, but the value reaches script later through the game thread; any
     * exception from the SDK is sent as -1.
     */
    public static void getTapAgeRange() {
        Log.d("TapTapCompliance", "获取玩家年龄段");
        try {
            int ageRange = TapTapCompliance.getAgeRange();
            Log.d("TapTapCompliance", "年龄段=" + ageRange);

            CocosHelper.runOnGameThread(() -> {
                try {
                    CocosJavascriptJavaBridge.evalString("window.onTapAgeRangeResult && window.onTapAgeRangeResult(" + ageRange + ")");
                } catch (Exception e) {
                    Log.e("CocosBridge", "年龄段 evalString 失败", e);
                }
            });
        } catch (Exception e) {
            Log.e("TapTapCompliance", "获取年龄段失败: " + e.getMessage());
            CocosHelper.runOnGameThread(() -> {
                try {
                    CocosJavascriptJavaBridge.evalString("window.onTapAgeRangeResult && window.onTapAgeRangeResult(-1)");
                } catch (Exception ex) {
                    Log.e("CocosBridge", "年龄段失败 evalString 失败", ex);
                }
            });
        }
    }

    /**获取存档列表方法
     */
    public static void getTapMetaData() {
        // Only onArchiveListResult and onRequestError report back, through onTapGetMetaDataResult.
        TapTapCloudSave.getArchiveList(
                new TapCloudSaveRequestCallback() {
                    @Override
                    public void onArchiveCoverResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveUpdated(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveDataResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveCreated(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveDeleted(@NonNull ArchiveData archiveData) {
                    }

                    @Override
                    public void onArchiveListResult(@NonNull List<ArchiveData> data) {
                        Log.d("TapCloudSave", "获取存档列表成功, 数量=" + data.size());
                        try {
                            JSONArray archiveList = new JSONArray();
                            // Each archive gets the same fields as the create result, in the order
                            // the SDK returned them; an empty list gives code 0 with `"list":[]`.
                            for (ArchiveData archive : data) {
                                JSONObject archiveObj = new JSONObject();
                                archiveObj.put("uuid", archive.getUuid());
                                archiveObj.put("fileId", archive.getFileId());
                                archiveObj.put("summary", archive.getSummary());
                                archiveObj.put("name", archive.getName());
                                archiveObj.put("playtime", archive.getPlaytime());
                                archiveObj.put("extra", archive.getExtra());
                                archiveList.put(archiveObj);
                            }
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "获取成功");
                            result.put("list", archiveList);
                            String finalJson = escapeJs(result.toString());
                            CocosHelper.runOnGameThread(() -> {
                                CocosJavascriptJavaBridge.evalString(
                                        "window.onTapGetMetaDataResult && window.onTapGetMetaDataResult('" + finalJson + "')");
                            });
                        } catch (Exception e) {
                            // A serialization failure is reported as code -1, so script still gets
                            // a reply.
                            Log.e("TapCloudSave", "序列化存档列表失败", e);
                            CocosHelper.runOnGameThread(() -> {
                                CocosJavascriptJavaBridge.evalString(
                                        "window.onTapGetMetaDataResult && window.onTapGetMetaDataResult('{\"code\":-1,\"msg\":\"序列化失败\"}')");
                            });
                        }
                    }

                    @Override
                    public void onRequestError(int code, @NonNull String msg) {
                        Log.e("TapCloudSave", "获取存档列表失败 code=" + code + " msg=" + msg);
                        CocosHelper.runOnGameThread(() -> {
                            CocosJavascriptJavaBridge.evalString(
                                    "window.onTapGetMetaDataResult && window.onTapGetMetaDataResult('{\"code\":" + code + ",\"msg\":" + escapeJs(JSONObject.quote(msg)) + "}')"
                            );
                        });
                    }
                }
        );
    }

    /**
     * 获取防沉迷剩余时长
     */
    public static void getTapRemainingTime() {
        // Works like getTapAgeRange: a synchronous SDK read whose result, logged as seconds, is
        // posted to script, or -1 if the SDK throws.
        Log.d("TapTapCompliance", "获取剩余时长");
        try {
            int remainingTime = TapTapCompliance.getRemainingTime();
            Log.d("TapTapCompliance", "剩余时长=" + remainingTime + "秒");
            CocosHelper.runOnGameThread(() -> {
                try {
                    CocosJavascriptJavaBridge.evalString("window.onTapRemainingTimeResult && window.onTapRemainingTimeResult(" + remainingTime + ")");
                } catch (Exception e) {
                    Log.e("CocosBridge", "剩余时长 evalString 失败", e);
                }
            });
        } catch (Exception e) {
            Log.e("TapTapCompliance", "获取剩余时长失败: " + e.getMessage());
            CocosHelper.runOnGameThread(() -> {
                try {
                    CocosJavascriptJavaBridge.evalString("window.onTapRemainingTimeResult && window.onTapRemainingTimeResult(-1)");
                } catch (Exception ex) {
                    Log.e("CocosBridge", "剩余时长失败 evalString 失败", ex);
                }
            });
        }
    }

    /**
     * TapTap 签名方法
     *
     * @param signStr 签名参数
     * @return String 签名字符串
     */
    public static String getTapTapSign(String signStr)  {
        // Delegates to the activity's shaEncode and wraps its checked exception in a
        // RuntimeException so the method can stay unchecked for callers such as startTapTapSubmit.
        AppActivity app = AppActivity.getInstance();
        try {
            return app.shaEncode(signStr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化 TapTap SDK（配置 clientId 和防沉迷选项）
     */
    private void initTapTapSdk() {
        // Runs on every tapTapLogin call, before the compliance callback is registered and before
        // login starts, so the SDK is initialized before its login and compliance parts are used.
        TapTapSdkOptions options = new TapTapSdkOptions(
                "YOUR_TAPTAP_CLIENT_ID",  // clientId
                "YOUR_TAPTAP_CLIENT_TOKEN", // clientToken
                0
        );
        options.setEnableLog(true);
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(
                        true,
                        false
        );
        TapTapSdk.init(this, options, complianceOptions);

        Log.d("TapTapLogin", "TapTap SDK 初始化成功（含防沉迷配置）！");
    }

    private static boolean isAdApkPath(String absolutePath) {
        // Null or empty paths never match.
        if (absolutePath == null || absolutePath.isEmpty()) {
            return false;
        }
        // Backslashes become forward slashes and the path is lowercased, so markers match
        // regardless of separator style or case. Example: `/data/files/GDTDOWNLOAD/a.apk` becomes
        // `/data/files/gdtdownload/a.apk`, which contains "gdt".
        String lowerPath = absolutePath.replace('\\', '/').toLowerCase();
        for (String marker : AD_APK_PATH_KEYS) {
            if (lowerPath.contains(marker.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates a HashSet, whose order is unspecified, so the logged folder order can vary; an
     * empty set gives an empty string.
     */
    private static String join(String delimiter, Set<String> values) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (!first) {
                builder.append(delimiter);
            }
            builder.append(value);
            first = false;
        }
        return builder.toString();
    }

    /**加入QQ群
     */
    public static boolean joinQQGroup(String key) {
        // key is appended as is to the end of an already percent-encoded inner URL, so it must not
        // contain characters that need encoding. Returns true when startActivity does not throw;
        // no handler for the scheme, or a null activity, throws inside the try and returns false.
        Context context = AppActivity.getInstance();
        Intent intent = new Intent();
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * 打开 TapTap 评价
     */
    public static void openTapTapReview(String reviewParam) {
        // Only opens the SDK review page; nothing is sent back to script.
        Log.d("openTapTapReview", "请求打开TapTap评价");
        TapTapReview.openReview();
    }

    /**
     * 生成 20 位由小写字母与数字组成的随机 ID
     */
    private String randomCharacterId() {
        char[] letters = new char[26];
        for (int i = 0; i < 26; i++) {
            letters[i] = (char) (i + 'a');
        }
        Random random = new Random();
        String id = "";
        for (int i = 0; i < 20; i++) {
            if (random.nextInt(10) % 2 == 0) {
                id = id + letters[random.nextInt(26)];
            } else {
                id = id + random.nextInt(10);
            }
        }
        return id;
    }

    // ========== TapTap 防沉迷/充值回调注册 ==========
    /**
     * 注册 TapTap 防沉迷回调（只注册一次）
     */
    private static void registerTapComplianceCallback() {
        String logMessage;
        // The flag is set before registration, so even if registration throws, a later call will
        // not try again.
        if (isComplianceRegistered) {
            logMessage = "防沉迷回调已注册，跳过重复注册";
        } else {
            isComplianceRegistered = true;
            TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
                @Override
                public void onComplianceResult(int code, @Nullable Map<String, ?> extra) {
                    Log.d("TapTapCompliance", "认证结果 code：" + code);

                    String statusMessage = "";
                    // A null extra map becomes an empty string and is used only for codes 1200 and
                    // unknown codes.
                    String extraInfo = extra != null ? extra.toString() : "";

                    switch (code) {
                        case 500: // 认证成功
                            Log.d("TapTapCompliance", "认证成功，允许进入游戏");
                            statusMessage = "认证成功";
                            break;
                        case 1000: // 用户退出认证
                            Log.d("TapTapCompliance", "用户退出认证，返回登录页");
                            statusMessage = "退出认证";
                            break;
                        case 1001: // 用户点击切换账号
                            Log.d("TapTapCompliance", "用户点击切换账号");
                            statusMessage = "切换账号";
                            break;
                        case 1030: // 宵禁时段
                            Log.d("TapTapCompliance", "当前时段无法游戏（宵禁）");
                            statusMessage = "宵禁时段限制";
                            break;
                        case 1050: // 时长用完
                            Log.d("TapTapCompliance", "无可玩时长");
                            statusMessage = "游戏时间已用完";
                            break;
                        case 1100: // 年龄限制
                            Log.d("TapTapCompliance", "年龄限制");
                            statusMessage = "年龄限制";
                            break;
                        case 1200: // 网络/客户端错误
                            Log.d("TapTapCompliance", "客户端或网络错误");
                            // For code 1200 the message is just the extra map's text, for example
                            // `{reason=timeout}`, or empty when extra was null.
                            statusMessage = extraInfo;
                            break;
                        default:
                            Log.d("TapTapCompliance", "未知认证结果 code=" + code);
                            statusMessage = "未知认证结果:" + extraInfo;
                    }

                    // Every code, including unknown ones, is forwarded to script with its message.
                    callCocosComplianceCallback(code, statusMessage);
                }
            });
            logMessage = "防沉迷回调注册完成";
        }
        Log.d("TapTapCompliance", logMessage);
    }

    /**上报签名、礼包码和玩家 ID，并处理返回的结果
     *
     * @param giftCode 礼包码
     */
    public static void startTapTapSubmit(String giftCode) {
        // The sign is the SHA digest of the timestamp in seconds followed by the sign key, and the
        // same seconds value is sent as timestamp. Example: at 1234 seconds the source string is
        // "1234" plus the key. The server's reply is only logged through mMainHandler and never
        // reaches script. Needs instance and tapTapAccount from a completed tapTapLogin.
        AppActivity app = AppActivity.getInstance();
        OkHttpClient okHttpClient = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        String characterId = app.tapTapAccount.getOpenId();
        // Integer division truncates milliseconds to whole seconds, so the value that is signed
        // and the value that is sent are identical.
        long currentSeconds = System.currentTimeMillis() / 1000L;
        String signKey = "YOUR_SIGN_KEY";
        String signSource = currentSeconds + signKey;
        String signStr = getTapTapSign(signSource);
        try {
            jsonObject.put("client_id", "YOUR_CDK_CLIENT_ID");
            jsonObject.put("gift_code", giftCode);
            jsonObject.put("character_id", characterId);
            jsonObject.put("nonce_str", "TXSWR");
            jsonObject.put("sign", signStr);
            jsonObject.put("timestamp", currentSeconds);

        } catch (JSONException e) {
            // A JSONException here is only printed; the request is still sent with whatever fields
            // were set before it.
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json;charset=utf-8"));
        // The endpoint can be overridden with the cdk.submit.url system property; otherwise the
        // built-in address is used.
        Request request = new Request.Builder().url(System.getProperty("cdk.submit.url", "https://poster-api.xd.cn/api/v1.0/cdk/game/submit-simple")).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures carry the exception text to the handler, which logs it like a
                // normal response.
                Message msg = new Message();
                msg.obj = e.toString();
                app.mMainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The response body can be read only once, so the text is kept in responseBody
                // and reused for the log and the message.
                String responseBody = response.body().string();
                // Logged at error level even on success, so the response is visible under the
                // startTapTapSubmit tag with any log filter.
                Log.e("startTapTapSubmit", "onResponse: ===》" + responseBody);
                Message msg = new Message();
                msg.obj = responseBody;
                app.mMainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 启动 TapTap 防沉迷认证
     */
    public static void startupTapCompliance() {
        AppActivity activity = AppActivity.getInstance();
        // A missing activity or account is reported as code 1000, the same code the compliance
        // callback sends when the user exits, so script handles both the same way.
        if (activity == null || activity.tapTapAccount == null) {
            Log.d("TapTapCompliance", "无法启动防沉迷认证：activity 或 tapTapAccount 为空");
            callCocosComplianceCallback(1000, "账号信息为空");
            return;
        }

        String userIdentifier = activity.tapTapAccount.getUnionId();
        // A null or blank unionId falls back to openId, so the compliance identifier is always
        // taken from the logged-in account.
        if (userIdentifier == null || userIdentifier.trim().isEmpty()) {
            Log.d("TapTapLogin", "unionId 为空，尝试使用 openId 作为用户标识");
            userIdentifier = activity.tapTapAccount.getOpenId();
        }

        Log.d("TapTapCompliance", "启动防沉迷认证，userIdentifier=" + userIdentifier);
        // The result does not come back here; it arrives through the callback registered in
        // registerTapComplianceCallback.
        TapTapCompliance.startup(activity, userIdentifier);
    }

    /**
     * 上报充值金额
     * @param amountInFen　充值金额（分）
     */
    public static void submitTapPayment(String amountInFen) {
        int amount;
        try {
            // Unlike checkTapPaymentLimit, a bad amount is only logged and script receives no
            // callback.
            amount = Integer.parseInt(amountInFen);
        } catch (NumberFormatException e) {
            Log.e("TapTapCompliance", "submitPayment 金额格式错误:" + amountInFen);
            return;
        }

        Log.d("TapTapCompliance", "上报充值金额=" + amount + "分");
        TapTapCompliance.submitPayment(amount, new TapTapCallback<JsonElement>() {
            // Success sends true, failure sends false, and cancel sends nothing to
            // onTapSubmitPaymentResult.
            @Override
            public void onSuccess(JsonElement result) {
                Log.d("TapTapCompliance", "充值上报成功");
                CocosHelper.runOnGameThread(() -> {
                    try {
                        CocosJavascriptJavaBridge.evalString("window.onTapSubmitPaymentResult && window.onTapSubmitPaymentResult(true)");
                    } catch (Exception e) {
                        Log.e("CocosBridge", "充值上报成功 evalString 失败", e);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d("TapTapCompliance", "充值上报取消");
            }

            @Override
            public void onFail(@NonNull TapTapException e) {
                Log.e("TapTapCompliance", "充值上报失败: " + e.getMessage());
                CocosHelper.runOnGameThread(() -> {
                    try {
                        CocosJavascriptJavaBridge.evalString("window.onTapSubmitPaymentResult && window.onTapSubmitPaymentResult(false)");
                    } catch (Exception ex) {
                        Log.e("CocosBridge", "充值上报失败 evalString 失败", ex);
                    }
                });
            }
        });
    }

    /**
     * 执行 TapTap 登录（先清除本地登录缓存）
     */
    public static void tapTapLogin() {
        // Order matters: initialize the SDK, register the compliance callback once, log out to
        // drop any cached session, then log in. Success stores the account and starts compliance,
        // whose result reaches script through the compliance callback. Cancel sends code 1000 and
        // failure sends -1 through the same script callback; a null instance returns without
        // telling script.
        Log.d("TapTapLogin", "开始 TapTap 登录...");
        AppActivity activity = AppActivity.getInstance();
        if (activity == null) {
            Log.d("TapTapLogin", "AppActivity 实例为空，无法进行登录");
            return;
        }

        activity.initTapTapSdk();
        // 注册防沉迷回调
        registerTapComplianceCallback();

        TapTapLogin.logout();  // 清除本地缓存，强制重新登录
        String[] scopes = new String[]{"public_profile", "basic_info"};
        TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {

            @Override
            public void onSuccess(TapTapAccount account) {
                // The account must be stored before startupTapCompliance, which reads it from the
                // activity.
                activity.tapTapAccount = account;
                Log.d("TapTapLogin", "登录成功：" + account.getOpenId());

                // 登录成功：启动防沉迷
                startupTapCompliance();
            }

            @Override
            public void onCancel() {
                Log.d("TapTapLogin", "用户取消登录");
                callCocosComplianceCallback(1000, "用户取消登录");
            }

            @Override
            public void onFail(@NonNull TapTapException e) {
                Log.d("TapTapLogin", "登录失败：" + e.getMessage());
                callCocosComplianceCallback(-1, "登录失败:" + e.getMessage());
            }
        });
    }

    /**
     * Returns false when the directory is missing or any entry fails to delete; in the failing
     * case part of the tree may already be gone.
     */
    private static boolean tryDeleteDirectory(File dir) {
        try {
            if (!dir.exists()) {
                return false;
            }
            deleteRecursive(dir);
            Log.i(TAG, "已删除缓存目录: " + dir.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "删除缓存目录失败: " + dir.getAbsolutePath() + ", " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only if the file existed and File.delete succeeded; only successes are logged
     * at info level.
     */
    private static boolean tryDeleteFile(File file) {
        try {
            if (!file.exists()) {
                return false;
            }
            boolean deleted = file.delete();
            if (deleted) {
                Log.i(TAG, "已删除 APK: " + file.getAbsolutePath());
            }
            return deleted;
        } catch (Exception e) {
            Log.w(TAG, "删除 APK 失败: " + file.getAbsolutePath() + ", " + e.getMessage());
            return false;
        }
    }

    /**更新存档方法
     *
     * @param uuid  更新存档UUID
     * @param name  存档名称
     * @param filePath 新存档文件路径
     * @param extra 扩展字段
     * @param characterId  新存档的记录天数
     */
    public static void updataTapMetaData(String uuid, String name, String filePath, String extra, int characterId) {
        // Works like createTapMetaData: the day number fills both summary and playtime, and only
        // onArchiveUpdated and onRequestError report back, through onTapUpdateMetaDataResult.
        Log.d("TapCloudSave", "更新存档 uuid=" + uuid + " day=" + characterId);
        TapTapCloudSave.updateArchive(
                uuid,
                new ArchiveMetadata.Builder()
                        .setName(name)
                        .setSummary("第" + characterId + "天")
                        .setExtra(extra)
                        .setPlaytime(characterId)
                        .build(),
                filePath,
                null,
                new TapCloudSaveRequestCallback() {
                    @Override
                    public void onArchiveListResult(@NonNull List<ArchiveData> list) {
                    }
                    @Override
                    public void onArchiveCoverResult(@NonNull byte[] bytes) {
                    }
                    @Override
                    public void onArchiveCreated(@NonNull ArchiveData archiveData) {
                    }
                    @Override
                    public void onArchiveDataResult(@NonNull byte[] bytes) {
                    }

                    @Override
                    public void onArchiveUpdated(@NonNull ArchiveData data) {
                        Log.d("TapCloudSave", "更新存档成功 uuid=" + data.getUuid());
                        Log.d("TapCloudSave", "更新存档成功 fileid=" + data.getFileId());
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "更新成功");
                            result.put("uuid", data.getUuid());
                            // The success JSON uses the key fileid here, while the create, delete
                            // and list results use fileId, so script must read this result with
                            // that key.
                            result.put("fileid", data.getFileId());
                            String finalJson = escapeJs(result.toString());
                            CocosHelper.runOnGameThread(() ->
                                    CocosJavascriptJavaBridge.evalString("window.onTapUpdateMetaDataResult && window.onTapUpdateMetaDataResult('" + finalJson + "')"));
                        } catch (Exception e) {
                            Log.e("TapCloudSave", "序列化更新结果失败", e);
                        }
                    }

                    @Override
                    public void onArchiveDeleted(@NonNull ArchiveData archiveData) {
                    }

                    @Override
                    public void onRequestError(int code, @NonNull String msg) {
                        Log.e("TapCloudSave", "更新存档失败 code=" + code + " msg=" + msg);
                        CocosHelper.runOnGameThread(() -> {
                            CocosJavascriptJavaBridge.evalString("window.onTapUpdateMetaDataResult && window.onTapUpdateMetaDataResult('{\"code\":" + code + ",\"msg\":" + escapeJs(JSONObject.quote(msg)) + "}')");
                        });
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then lets SDKWrapper see the same result.
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set after super.onCreate and SDKWrapper init, so script calls that arrive
        // earlier still see null.
        SDKWrapper.shared().init(this);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 仅在任务根 Activity 销毁时通知 SDK
        if (!isTaskRoot()) {
            return;
        }

        // SDKWrapper is told only when the task's root activity is destroyed, not for other
        // instances of this class.
        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Here and in onSaveInstanceState SDKWrapper runs before super, so it works with the
        // bundle before the framework handles it.
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * 计算字符串的 SHA 摘要，并以小写十六进制字符串返回
     * @param strSrc 原始字符串
     * @return 十六进制摘要，取不到摘要算法时返回空串
     */
    public String shaEncode(String strSrc) throws Exception {
        MessageDigest md;
        try {
            // "SHA" is the standard Java name for SHA-1, so the digest is 20 bytes and the result
            // is 40 lowercase hex characters.
            md = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // The input is encoded as UTF-8 before hashing, so the signature matches a server that
        // hashes UTF-8 bytes.
        byte[] digest = md.digest(strSrc.getBytes("UTF-8"));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255; values below 16 get a leading
            // zero so each byte gives exactly two characters. Example: byte 0x0a gives "0a", not
            // "a".
            int value = digest[i] & 0xFF;
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }

}
