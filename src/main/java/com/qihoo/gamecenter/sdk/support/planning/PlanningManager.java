/*
 * Shows an activity popup from server data as an overlay window and limits how often it appears,
 * using counters kept in SharedPreferences. Afterwards it hands off to the system-message popup.
 * showPlanning stores the qid and reads the data.hd object, then either tries to show the view or
 * posts a delayed message that makes PlanningHandler call SystemMessageManager.show. shouldDisplay
 * gates each show by comparing the stored qid, app key, timestamp and count with the current qid
 * and the per-day limit from the server. While the popup is up, a broadcast receiver hides and
 * reveals it as the app moves between background and foreground. Hiding removes the view from the
 * window manager and unregisters that receiver.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.utils.SdkUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.log.LogUtil;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 运营活动 --> 管理类
 */
public class PlanningManager {

    private static final String tag = "PlanningManager";

    /**
     * The only message PlanningHandler acts on; posted 100 ms after the confirm button is tapped,
     * or when the server data has no activity to show.
     */
    private static final int MSG_SHOW_SYSTEM_MESSAGE = 100;

    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static PlanningManager instance = null;

    private Context context;

    private PlanningHandler handler;

    private WindowManager windowManager;

    private PlanningView planningView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Set by showPlanning from direct_url and read when the info button is tapped, so it refers to
     * the most recently received activity.
     */
    private String clickUrl;

    private BroadcastReceiver receiver;

    /**
     * Value passed to showPlanning as result; shouldDisplay compares it with the stored qid, and
     * saveDisplayRecord writes it.
     */
    private String qid = "";

    /**
     * Whether planningView is currently added to the window manager, so a repeated show does not
     * call addView on the same view again.
     */
    private boolean isShowing = false;

    /**
     * The handler is built with the default Handler constructor, so it uses the Looper of the
     * thread that first calls getInstance; the overlay view is created here even if nothing is
     * ever shown.
     */
    private PlanningManager(Context context) {
        this.context = context;
        handler = new PlanningHandler(this);
        initView();
    }

    public static PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // TYPE_PHONE makes this an overlay window above other apps, centred and with a transparent
        // pixel format.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSPARENT;
        planningView = new PlanningView(context);
        // Both buttons close the popup first; only confirm then schedules the system-message
        // popup, while the info button opens clickUrl through BbsHelper.
        planningView.setOnPlanningClickListener(new PlanningView.OnPlanningClickListener() {
            @Override
            public void onInfoClick() {
                hidePlanningView();
                BbsHelper.open(context, new Intent(), clickUrl, "huodong");
                QHStatDo.event("360sdk_huodong_info_btn_style2",null);
            }

            @Override
            public void onConfirmClick() {
                hidePlanningView();
                QHStatDo.event("360sdk_huodong_ok_btn_style2",null);
                handler.sendEmptyMessageDelayed(MSG_SHOW_SYSTEM_MESSAGE, 100);
            }
        });
    }

    /**
     * 储存每日显示次数
     */
    private void saveDisplayPerDay(int display_perday) {
        // Stores the server's per-day limit; shouldDisplay allows extra shows within a 24-hour
        // window only while the stored count is below it, so a limit of 0 or 1 allows just the
        // first show of each window.
        Context ctx = this.context;
        // Every counter in this class lives in this one preferences file, which shares its name
        // with the per-day key.
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        sp.edit().putInt("huodong_dispay_perday", display_perday).commit();
    }

    /**
     * 显示view
     */
    private void showPlanningView(String directUrl, String title, String body) {
        // The receiver is registered before the display check, so even when the popup is not shown
        // it stays registered until hidePlanningView or a destroy broadcast.
        registerReceivers();
        if (shouldDisplay()) {
            // Content is replaced only when title and body are both non-empty and
            // SdkUtils.isContentAvailable agrees; otherwise the view keeps its earlier content.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) && SdkUtils.isContentAvailable(context)) {
                planningView.setContent(title, body, directUrl);
            }
            if (!isShowing) {
                windowManager.addView(planningView, layoutParams);
                isShowing = true;
            }
        }
    }

    /**
     * 隐藏view
     */
    private void hidePlanningView() {
        LogUtil.debug(tag, " --> hidePlanningView()");
        // getParent() is non-null only while the view is attached, so a second call, or a call
        // before any show, skips removeView; the receiver is unregistered either way.
        if (planningView != null && planningView.getParent() != null) {
            windowManager.removeView(planningView);
            isShowing = false;
        }
        unregisterReceivers();
    }

    /**
     * 储存显示次数
     */
    private void saveDisplayCount(int count) {
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        sp.edit().putInt("huodong_dispay_count", count).commit();
    }

    /**
     * 储存记录
     */
    private void saveDisplayRecord() {
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        // Three separate commits; together the qid, the app key and the current time in
        // milliseconds mark the start of a new 24-hour window.
        sp.edit().putString("huodong_display_qid", qid).commit();
        sp.edit().putString("huodong_display_appkey", SdkUtils.getAppKey(ctx)).commit();
        sp.edit().putLong("huodong_display_time", System.currentTimeMillis()).commit();
    }

    /**
     * 获得每日显示次数
     */
    private int getDisplayPerDay() {
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        return sp.getInt("huodong_dispay_perday", 0);
    }

    /**
     * 获得显示次数
     */
    private int getDisplayCount() {
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        return sp.getInt("huodong_dispay_count", 0);
    }

    /**
     * 判断是否显示
     */
    private boolean shouldDisplay() {
        LogUtil.debug(tag, "isHuodongDisplay");
        Context ctx = this.context;
        SharedPreferences sp = ctx.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);
        String sp_qid = sp.getString("huodong_display_qid", "");
        String sp_appkey = sp.getString("huodong_display_appkey", "");
        Long sp_time = sp.getLong("huodong_display_time", 0);
        int sp_count = sp.getInt("huodong_dispay_count", 0);
        int display_perday = getDisplayPerDay();

        LogUtil.debug(tag, "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
        LogUtil.debug(tag, "sp_count = " + sp_count);

        Long nowTime = System.currentTimeMillis();
        // No stored qid or app key means there is no earlier record, so a window starts now with
        // count 1 and the popup shows.
        if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) {
            saveDisplayRecord();
            saveDisplayCount(1);
            return true;
        } else {
            // 距上次记录的秒数，86400 为一天
            Long farTime = (nowTime - sp_time) / 1000;
            LogUtil.debug(tag, "farTime = " + farTime);
            // Same qid and app key, within 24 hours and under the limit: show and increment the
            // count. Example: limit 3, first shown 2 hours ago with count 1, so 1 < 3, the count
            // becomes 2 and it shows; once the count reaches 3, the next branch decides.
            if (sp_qid.equals(qid) && sp_appkey.equals(SdkUtils.getAppKey(context)) && farTime < 86400 && sp_count < display_perday) {
                saveDisplayCount(getDisplayCount() + 1);
                return true;
            } else if (sp_qid.equals(qid) && sp_appkey.equals(SdkUtils.getAppKey(context))) {
                if (farTime >= 86400) {
                    saveDisplayRecord();
                    saveDisplayCount(1);
                    return true;
                } else {
                    return false;
                }
            } else {
                // A different qid or app key restarts the record, so switching either value resets
                // the count and shows again.
                saveDisplayRecord();
                saveDisplayCount(1);
                return true;
            }
        }
    }

    private void registerReceivers() {
        // Created and registered only while receiver is null; unregisterReceivers sets it back to
        // null, so a later show registers a fresh one.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtil.debug(tag, "registerIntentReceivers = " + intent.getAction());
                    if (planningView != null) {
                        if ("action_app_on_top".equals(intent.getAction())) {
                            // Going to the background sets the view to GONE rather than removing
                            // it, so it stays attached and isShowing stays true; coming back to
                            // the top makes it visible again.
                            if (planningView.getVisibility() == View.GONE) {
                                planningView.setVisibility(View.VISIBLE);
                            }
                        } else if ("action_app_on_background".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.VISIBLE) {
                                planningView.setVisibility(View.GONE);
                            }
                        } else if ("action_matrix_destroyed".equals(intent.getAction())) {
                            // This broadcast only drops the receiver; the overlay is not removed
                            // here.
                            unregisterReceivers();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_app_on_top");
            filter.addAction("action_app_on_background");
            filter.addAction("action_matrix_destroyed");
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceivers() {
        // An exception from unregisterReceiver is logged instead of propagated, and receiver is
        // cleared only when unregistering succeeds.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            LogUtil.error(tag, e.toString());
        }
    }

    /**
     * result is stored as qid before parsing, so shouldDisplay compares against it. When
     * data.has_hd is true, hd supplies the title, description, direct_url and display_perday, and
     * the limit is saved before the display check reads it. A missing data object or a false
     * has_hd schedules the system message after 100 ms. A null infoObj only sets qid.
     */
    public void showPlanning(String result, JSONObject infoObj) {
        LogUtil.debug(tag, "showPlanning entry data = ", infoObj, " qid = ", result);
        qid = result;
        boolean success = true;
        if (null != infoObj) {
            JSONObject data = infoObj.optJSONObject("data");
            if (null != data) {
                Boolean has_hd = data.optBoolean("has_hd");
                if (has_hd) {
                    JSONObject hd = data.optJSONObject("hd");
                    String title = hd.optString("title");
                    String description = hd.optString("description");
                    clickUrl = hd.optString("direct_url");
                    // optInt gives 0 when display_perday is absent, which allows only the first
                    // show in each 24-hour window.
                    saveDisplayPerDay(hd.optInt("display_perday"));
                    showPlanningView(clickUrl, title, description);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_SYSTEM_MESSAGE, 100);
                }
            } else {
                handler.sendEmptyMessageDelayed(MSG_SHOW_SYSTEM_MESSAGE, 100);
            }
        }
    }

    /**
     * Holds the manager weakly and drops the message if it has been collected; otherwise it shows
     * the system-message popup with the outer manager's context.
     */
    private class PlanningHandler extends Handler {
        private WeakReference<PlanningManager> managerRef;

        public PlanningHandler(PlanningManager planningManager) {
            managerRef = new WeakReference<>(planningManager);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanningManager manager = managerRef.get();
            if (manager != null) {
                switch (msg.what) {
                    case MSG_SHOW_SYSTEM_MESSAGE:
                        SystemMessageManager.getInstance(context).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
