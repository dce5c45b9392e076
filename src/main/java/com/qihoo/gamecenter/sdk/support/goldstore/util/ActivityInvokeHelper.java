/*
 * Routes SDK functions through CloseUtils.callFunction, or starts other installed apps directly.
 * The SDK-function intents carry a function_code, an is_in_sdk_call flag and a few data extras.
 * The support checks read a package's version code through getPkgVersionCode, which returns -1
 * when it cannot, so a missing package fails every minimum-version comparison. The game-page
 * starters run those checks first and launch only when they pass. openBrowser resolves the
 * ACTION_VIEW handlers for a URL and pins the intent to one of them, preferring a fixed list of
 * browser packages. The check, game-page and browser methods catch any throwable and return false
 * instead of throwing.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;
import com.qihoo.gamecenter.sdk.support.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转相关
 */
public class ActivityInvokeHelper {
  /**
   * Preference order for openBrowser: the first entry found among the URL's resolved handlers
   * wins, so reordering this array changes which browser opens.
   */
  private static final String[] BROWSER_PACKAGES = new String[]{"com.qihoo.browser", "com.UCMobile",
          "com.android.chrome", "com.android.browser"};

  /**
   * Unlike the gift helpers, passes the caller's callback through to callFunction, so this
   * function can report back; screen_orientation is sent as false.
   */
  public static void openFunctionPage(Context context, IDispatcherCallback callback) {
    Intent intent = new Intent();
    intent.putExtra("function_code", 526);
    intent.putExtra("screen_orientation", false);
    intent.putExtra("is_in_sdk_call", true);
    CloseUtils.callFunction(context, intent, callback);
  }

  /**
   * Does nothing when context or giftInfo is null; otherwise copies the gift's id, name, type and
   * icon into extras and dispatches with no callback.
   */
  public static void sendGiftInfo(Context context, GiftInfo giftInfo) {
    if (context == null || giftInfo == null)
      return;
    Intent giftRecordIntent = new Intent();
    giftRecordIntent.putExtra("function_code", 2076);
    giftRecordIntent.putExtra("is_in_sdk_call", true);
    giftRecordIntent.putExtra("gift_id", giftInfo.id);
    giftRecordIntent.putExtra("gift_name", giftInfo.name);
    giftRecordIntent.putExtra("gift_type", giftInfo.type);
    giftRecordIntent.putExtra("gift_icon", giftInfo.icon);

    CloseUtils.callFunction(context, giftRecordIntent, null);
  }

  /**
   * No guard here: giftId and the context go straight into the intent and callFunction, whatever
   * their values.
   */
  public static void sendGiftExchangeLog(Context context, String giftId, boolean isExchangeLog) {
    Intent giftLogIntent = new Intent();

    giftLogIntent.putExtra("function_code", 2079);
    giftLogIntent.putExtra("gift_id", giftId);
    giftLogIntent.putExtra("is_exchange_log", isExchangeLog);
    giftLogIntent.putExtra("is_in_sdk_call", true);

    CloseUtils.callFunction(context, giftLogIntent, null);
  }

  /**
   * Returns early on an empty or null pkg; otherwise takes the store's own launch intent from the
   * package manager and adds the target package, the caller's package name as the source,
   * startType and the autoDownload flag before starting it. startGamePageFromAppStore calls this
   * only after isAppStoreSupported returns true.
   */
  public static void startAppStoreDownload(Context context, String pkg, boolean autoDownload, int startType) {
    if (TextUtils.isEmpty(pkg))
      return;
    Intent intentLaunchApp = context.getPackageManager()
            .getLaunchIntentForPackage("com.qihoo.appstore");
    intentLaunchApp.putExtra("from_out_side_start_type", startType);
    // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
    intentLaunchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intentLaunchApp.putExtra("start_activity_index", 30);
    intentLaunchApp.putExtra("from_out_side", context.getPackageName());
    intentLaunchApp.putExtra("pkg_name", pkg);
    intentLaunchApp.putExtra("auto_download", autoDownload);
    context.startActivity(intentLaunchApp);
  }

  /**
   * Same null guard as sendGiftInfo; giftCode is not checked and is forwarded even when exchangeOk
   * is false.
   */
  public static void sendGiftExchangeResult(Context context, boolean exchangeOk, GiftInfo giftInfo, String giftCode) {
    if (context == null || giftInfo == null)
      return;
    Intent exchangeIntent = new Intent();
    exchangeIntent.putExtra("function_code", 2077);
    exchangeIntent.putExtra("is_in_sdk_call", true);
    exchangeIntent.putExtra("exchange_ok", exchangeOk);
    exchangeIntent.putExtra("gift_name", giftInfo.name);
    exchangeIntent.putExtra("gift_type", giftInfo.type);
    exchangeIntent.putExtra("gift_code", giftCode);
    CloseUtils.callFunction(context, exchangeIntent, null);
  }

  /**
   * True only when the store's version code is at least 199801; an uninstalled store yields -1
   * from getPkgVersionCode, and -1 >= 199801 is false, so that case returns false without reaching
   * the catch.
   */
  public static boolean isAppStoreSupported(Context context) {
    boolean isSupport;
    try {
      isSupport = getPkgVersionCode(context, "com.qihoo.appstore") >= 199801;
      if (!isSupport)
        LogUtil.debug("ActivityInvokeHelper", "appstore version is too small or not install");
    } catch (Throwable localThrowable) {
      isSupport = false;
      LogUtil.error("ActivityInvokeHelper", "start game page in appstore error!", localThrowable.getLocalizedMessage());
      localThrowable.printStackTrace();
    }
    return isSupport;
  }

  /**
   * Returns true once startAppStoreDownload has run with autoDownload false and start type 107; an
   * empty pkg, a store below the minimum version, or any throwable during the launch yields false.
   */
  public static boolean startGamePageFromAppStore(Context context, String pkg) {
    LogUtil.debug("ActivityInvokeHelper", "startGamePageFromAppStore entry!, pkg: ", pkg);
    if (TextUtils.isEmpty(pkg))
      return false;
    boolean startFromAppStore;
    try {
      startFromAppStore = isAppStoreSupported(context);
      if (startFromAppStore) {
        startAppStoreDownload(context, pkg, false, 107);
        return true;
      }
    } catch (Throwable localThrowable) {
      startFromAppStore = false;
      LogUtil.error("ActivityInvokeHelper", "start game page in appstore error!", localThrowable.getLocalizedMessage());
      localThrowable.printStackTrace();
    }
    return startFromAppStore;
  }

  /**
   * Same scheme as isAppStoreSupported with a minimum version code of 20411; a throwable here is
   * only printed, not logged through LogUtil.
   */
  public static boolean isGameUnionSupported(Context context) {
    boolean isSupport;
    try {
      isSupport = getPkgVersionCode(context, "com.qihoo.gameunion") >= 20411;
      if (!isSupport) {
        LogUtil.debug("ActivityInvokeHelper", "gameunion version is too small or not install");
      }
    } catch (Throwable localThrowable) {
      isSupport = false;
      localThrowable.printStackTrace();
    }
    return isSupport;
  }

  /**
   * Opens the detail activity by explicit component, passing the target package as apkid, and
   * returns true once startActivity has been called without throwing; an unsupported version logs
   * and falls through to return false.
   */
  public static boolean startGamePageInGameUnion(Context ctx, String pkg) {
    LogUtil.debug("ActivityInvokeHelper", "startGamePageInGameUnion entry!, pkg: ", pkg);
    if (TextUtils.isEmpty(pkg))
      return false;
    boolean canStartGamePage;
    try {
      canStartGamePage = isGameUnionSupported(ctx);
      if (canStartGamePage) {
        Intent localIntent = new Intent("com.qihoo.gameunion.gamedetailactivity.open");
        ComponentName gameUnionComponentName = new ComponentName("com.qihoo.gameunion",
                "com.qihoo.gameunion.activity.detail.GameDetailActivity");
        // setFlags replaces any flags already set, which is fine on a new intent.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setComponent(gameUnionComponentName);
        localIntent.putExtra("apkid", pkg);
        localIntent.putExtra("backtomain", 0);
        ctx.startActivity(localIntent);
        return true;
      }
      LogUtil.debug("ActivityInvokeHelper", "gameunion version is too small or not install");
    } catch (Throwable localThrowable) {
      canStartGamePage = false;
      LogUtil.error("ActivityInvokeHelper", "start game page in game union error!", localThrowable.getLocalizedMessage());
      localThrowable.printStackTrace();
    }
    return canStartGamePage;
  }

  /**
   * Returns the installed versionCode, or -1 when the package manager or package info is null or
   * anything throws; getPackageInfo throws NameNotFoundException for an uninstalled package, which
   * lands in the catch and also gives -1.
   */
  public static int getPkgVersionCode(Context ctx, String packageName) {
    LogUtil.debug("ActivityInvokeHelper", "getPkgVersionCode entry! pkg: ", packageName);
    try {
      PackageManager pm = ctx.getPackageManager();
      if (pm != null) {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
        if (packageInfo != null) {
          LogUtil.debug("ActivityInvokeHelper", packageName + " version code: ", packageInfo.versionCode);
          return packageInfo.versionCode;
        } else {
          LogUtil.debug("ActivityInvokeHelper", packageName, " not install");
        }
      }
    } catch (Throwable e) {
      LogUtil.error("ActivityInvokeHelper", "get pkg version error!", " pkg: ", packageName, " error: ", e
              .getLocalizedMessage());
    }
    return -1;
  }

  /**
   * Dispatches with a null callback, so nothing is reported back; only the function code differs
   * from openGiftRecord.
   */
  public static void openGiftCenter(Context context) {
    Intent giftCenterIntent = new Intent();
    giftCenterIntent.putExtra("function_code", 2080);
    giftCenterIntent.putExtra("screen_orientation", false);
    giftCenterIntent.putExtra("is_in_sdk_call", true);

    CloseUtils.callFunction(context, giftCenterIntent, null);
  }

  public static void openGiftRecord(Context context) {
    Intent giftRecordIntent = new Intent();
    giftRecordIntent.putExtra("function_code", 2078);
    giftRecordIntent.putExtra("screen_orientation", false);
    giftRecordIntent.putExtra("is_in_sdk_call", true);

    CloseUtils.callFunction(context, giftRecordIntent, null);
  }

  /**
   * True when at least one activity can handle ACTION_VIEW for the URL; a null or empty result
   * list, or any throwable while parsing or querying, gives false.
   */
  public static boolean canOpenUrl(Context context, String url) {
    try {
      Intent testRecognizeBrowserIntent = new Intent(Intent.ACTION_VIEW);
      testRecognizeBrowserIntent.setData(Uri.parse(url));
      List<ResolveInfo> localList = context.getPackageManager().queryIntentActivities(testRecognizeBrowserIntent, 0);
      if (localList == null || localList.isEmpty()) {
        return false;
      }
      return true;
    } catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
    }
    return false;
  }

  /**
   * Runs the same ACTION_VIEW query as canOpenUrl, then sets an explicit package before starting,
   * so the launch is limited to that one package; returns false for an empty url, no handlers, or
   * any throwable from the query or the launch.
   */
  public static boolean openBrowser(Context context, String url) {
    LogUtil.debug("ActivityInvokeHelper", "open browser, url: ", url);
    if (TextUtils.isEmpty(url))
      return false;
    try {
      Intent testRecognizeBrowserIntent = new Intent(Intent.ACTION_VIEW);
      testRecognizeBrowserIntent.setData(Uri.parse(url));
      List<ResolveInfo> intentInfoList = context.getPackageManager().queryIntentActivities(testRecognizeBrowserIntent, 0);
      if (intentInfoList != null && !intentInfoList.isEmpty()) {
        // Package names are collected in the order the query returned them, so index 0 below is
        // the first handler the package manager listed.
        List<String> browserApps = new ArrayList<>();
        for (ResolveInfo resolveInfo : intentInfoList)
          browserApps.add(resolveInfo.activityInfo.packageName);
        // 优先使用已知浏览器，否则使用第一个可处理的应用
        for (String packageName : BROWSER_PACKAGES) {
          if (browserApps.contains(packageName)) {
            testRecognizeBrowserIntent.setPackage(packageName);
            context.startActivity(testRecognizeBrowserIntent);
            return true;
          }
        }
        // Reached only when none of BROWSER_PACKAGES handles the URL; the list is known to be
        // non-empty here, so get(0) cannot fail.
        testRecognizeBrowserIntent.setPackage(browserApps.get(0));
        context.startActivity(testRecognizeBrowserIntent);
        return true;
      } else {
        return false;
      }
    } catch (Throwable e) {
      LogUtil.error("ActivityInvokeHelper", "open browser error", e.getLocalizedMessage());
    }
    return false;
  }
}
