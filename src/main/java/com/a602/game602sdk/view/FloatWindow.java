/*
 * Shows a draggable floating button over the host activity in a sub-panel window added through
 * WindowManager, and after every placement slides it so half of it sits past the left or right
 * screen edge. Touch events drive dragging, and a short tap removes the button and opens a menu
 * dialog built from icon-list data. The Handler is the hub: a SET_DATA message builds the dialog,
 * and any other code runs the edge-snap logic in screenOut. The fields layoutParams, animStartX/Y,
 * LOCATION and list are shared by the touch, animation and show/hide paths. Closing the dialog
 * re-adds the button unless a "com.close" broadcast closed it, and the owner must call destroy to
 * unregister that receiver.
 */
package com.a602.game602sdk.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a602.game602sdk.activity.CusServersViewDialog;
import com.a602.game602sdk.activity.PersonCenterViewDialog;
import com.a602.game602sdk.activity.WebViewDialog;
import com.a602.game602sdk.activity.WebViewHbDialog;
import com.a602.game602sdk.bean.FlaotIconListBean;
import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.DialogUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.SharedPreferencesUtils;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.UrlUtils;
import com.a602.game602sdk.utils.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatWindow implements View.OnTouchListener {
    /**
     * One params object is shared by the initial addView, dragging, both animations and the re-add
     * in showViews. It is changed in place and then pushed with updateViewLayout or addView.
     */
    private WindowManager.LayoutParams layoutParams;

    private  ImageView ivShow;
    private  ImageView ivIconLift;
    private  ImageView ivIconRight;
    private Activity activity;

    /**
     * Size in dp before conversion: 50, or 70 when CommonUtils.isHbFanLi. After docking, the
     * window keeps only half this width.
     */
    private  float floatViewWidth = 50;

    private  float floatViewHeight = 50;
    /**
     * Margin in dp used for the first y position, and as the fallback y when an animation target
     * lies within one view height of the top.
     */
    private  int INIT_MARGIN_TOP = 8;

    private View inflate;
    private PopupWindow deleteWindow;
    private ImageView ivDelete;
    private TextView tvDelete;
    /**
     * Real display height minus twice floatViewWidth, where the dp value is subtracted as raw
     * pixels. For example, 2400 px tall with width 50 gives 2300.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Finger offset inside the view at ACTION_DOWN. Subtracting it from raw coordinates while
     * dragging keeps the same spot of the button under the finger.
     */
    private float startX;
    private float startY;
    /**
     * Status bar height in pixels, filled in only if the platform dimen resource is found.
     */
    private int headHeight = 0;

    /**
     * Holds inflate while it is attached to the WindowManager and is empty after removal.
     * hintView, showViews and getScrenAndHeadSize use its size as the "is attached" test.
     */
    private List<View> list = new ArrayList<>();


    /**
     * Raw screen point of the last touch release, or after docking the docked x and the vertical
     * centre of the button. screenOut uses animStartX to pick the side.
     */
    private float animStartX = 0;
    private float animStartY = 0;
    /**
     * Zero delay, so snap messages run on the next pass of the message loop rather than inline.
     */
    private long handlerTime = 0;
    /**
     * Base duration in ms scaled by getTimeW: moving half the screen width lasts 1000 ms, and a
     * full width lasts 2000 ms.
     */
    private long animTime = 1000;
    /**
     * Tap threshold in ms, compared against SystemClock.currentThreadTimeMillis. That clock counts
     * time the thread spent running, not wall-clock time.
     */
    private long clickTime = 20;
    private long currentTime = 0;
    /**
     * Message codes. FIRST_INIT (2) places the button by the configured location. FIRST_INIT_AFTER
     * (1) snaps it to the edge nearest the last release. SET_DATA (3) builds the menu dialog.
     */
    private int FIRST_INIT = 2;
    private int FIRST_INIT_AFTER = 1;
    /**
     * 1 after docking on the left, 2 after docking on the right. showIcon reads it to pick which
     * badge to show.
     */
    private int LOCATION = 1;//左側悬浮窗

    private int SET_DATA = 3;
    /**
     * Latest menu dialog. The broadcast receiver and showViews check whether it is showing.
     */
    private Dialog dialog;
    private final FlowBrocastReceiver flowBrocastReceiver;
    /**
     * True by default. The broadcast receiver sets it false so the dismiss listener skips
     * re-showing the button and only resets the flag.
     */
    private boolean confShow = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SET_DATA) {
                setData(msg.obj);
            } else {
                screenOut(msg.what);
            }
        }
    };
    private final WindowManager windowManager;

    /**
     * The order of steps matters. The size is set before getScrenAndHeadSize because screenHeight
     * subtracts floatViewWidth. The screen size is read before initDeleteView, which sizes the
     * popup from it. At this point layoutParams and deleteWindow are still null, so
     * getScrenAndHeadSize only computes sizes.
     */
    public FloatWindow(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        flowBrocastReceiver = new FlowBrocastReceiver();
        activity.registerReceiver(flowBrocastReceiver, new IntentFilter("com.close"));
        if (CommonUtils.isHbFanLi) {
            floatViewWidth = 70;
            floatViewHeight = 70;
        }
        getScrenAndHeadSize();
        initView();
        initDeleteView();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
     * 3.0 gives 150.5, which becomes 150.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Popup one sixth of screenHeight tall and full screen width, not focusable, with a
     * transparent background. onTouch dismisses it on every ACTION_UP.
     */
    private void initDeleteView() {
        View deleteView = View.inflate(activity, activity.getResources().getIdentifier("s602_delete_view", "layout", activity.getPackageName()), null);
        ivDelete = (ImageView) deleteView.findViewById(activity.getResources().getIdentifier("iv_delete", "id", activity.getPackageName()));
        tvDelete = (TextView) deleteView.findViewById(activity.getResources().getIdentifier("tv_delete", "id", activity.getPackageName()));
        deleteWindow = new PopupWindow(activity);
        deleteWindow.setContentView(deleteView);
        deleteWindow.setFocusable(false);
        deleteWindow.setHeight(screenHeight / 6);
        deleteWindow.setWidth(screenWidth);
        deleteWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteWindow.setOutsideTouchable(false);
    }


    /**
     * Views are resolved by resource name through getIdentifier, so the host app must ship these
     * layout and id names. The window is added immediately and a FIRST_INIT message is posted to
     * move it to its configured spot.
     */
    private void initView() {
        inflate = View.inflate(activity, activity.getResources().getIdentifier("s602_flaot_view", "layout", activity.getPackageName()), null);
        ivShow = (ImageView) inflate.findViewById(activity.getResources().getIdentifier("iv_show", "id", activity.getPackageName()));
        ivIconRight = (ImageView) inflate.findViewById(activity.getResources().getIdentifier("iv_icon_right", "id", activity.getPackageName()));
        ivIconLift = (ImageView) inflate.findViewById(activity.getResources().getIdentifier("iv_icon_lift", "id", activity.getPackageName()));
        if (CommonUtils.isHbFanLi) {
            ivShow.setImageResource(activity.getResources().getIdentifier("s602_flaot_view_notice_ljxq", "drawable", activity.getPackageName()));
        }
        inflate.setFocusable(true);
        inflate.setFocusableInTouchMode(true);
        layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        Log.e("layoutype","layoutParams.type="+layoutParams.type);
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the small window still reach the
        // game underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        layoutParams.x = 0;
        layoutParams.y = dp2px(activity, INIT_MARGIN_TOP);
        Log.e("layoutype","layoutParams.y="+layoutParams.y);
        // 设置悬浮窗口长宽数据
        layoutParams.width = dp2px(activity, floatViewWidth);
        layoutParams.height = dp2px(activity, floatViewHeight);
        windowManager.addView(inflate, layoutParams);
        // Marks the view as attached for the guards in hintView and showViews.
        list.add(inflate);
        // 设置监听浮动窗口的触摸移动
        inflate.setOnTouchListener(this);
        // Posted rather than called directly, so screenOut runs from the message loop after the
        // constructor returns.
        handler.sendEmptyMessageDelayed(FIRST_INIT, handlerTime);
    }

    /**
     * Changes only layoutParams. The caller must follow with updateViewLayout or addView for the
     * full opacity to take effect.
     */
    private void screenIn() {
        layoutParams.alpha = 1.0f;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    /**
     * A release on the right half always docks right. Otherwise, a FIRST_INIT message uses
     * CommonUtils.FLOAT_VIEW_LOCATION (0 hides, 1–3 left top/middle/bottom, 4–6 right
     * top/middle/bottom, other values do nothing), and any other message docks left. For example,
     * animStartX 700 on a 1080-wide screen docks right.
     */
    private void screenOut(int what) {
        if (animStartX >= screenWidth / 2) {
            // The y is shifted up by half the view height so the button centres on the release
            // point.
            startAnimationRight((int) animStartX, (int) animStartY - inflate.getHeight() / 2);
        } else {
            if (what == FIRST_INIT) {
                int location = CommonUtils.FLOAT_VIEW_LOCATION;
                if (location == 0) {//关闭悬浮窗
                    inflate.setVisibility(View.GONE);
                } else if (location == 1) {
                    int startY = dp2px(activity, 10);
                    startAnimationLift(0, startY);
                } else if (location == 2) {
                    int startY = screenHeight / 2;
                    startAnimationLift(0, startY);
                } else if (location == 3) {
                    // Bottom targets overshoot on purpose: startAnimationLift/Right clamp y to
                    // screenHeight minus the view height.
                    int startY = screenHeight - 10;
                    startAnimationLift(0, startY);
                } else if (location == 4) {
                    int startY = dp2px(activity, 10);
                    startAnimationRight(screenWidth, startY);
                } else if (location == 5) {
                    int startY = screenHeight / 2;
                    startAnimationRight(screenWidth, startY);
                } else if (location == 6) {
                    int startY = screenHeight - 10;
                    startAnimationRight(screenWidth, startY);
                }

            } else {
                // Starts the slide one view width left of the release x.
                startAnimationLift((int) animStartX - inflate.getWidth(), (int) animStartY - inflate.getHeight() / 2);
            }
        }
    }

    /**
     * The obj must be a FlaotIconListBean.DataBeanX, or the cast throws. List entries map by
     * index: entry 0 feeds linGg, entry 1 ivLb, entry 2 ivKf and entry 3 ivZh, and each click
     * shows a toast when its entry is absent.
     */
    private void setData(Object obj) {
        FlaotIconListBean.DataBeanX data = (FlaotIconListBean.DataBeanX) obj;
        List<FlaotIconListBean.DataBeanX.ListBean> listObj = data.getList();
            View view = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_dia_flow_massage_layout"), null);
            RelativeLayout ral_dia = (RelativeLayout) view.findViewById(CommonUtils.getVId(activity, "ral_dia_flow_massage_layout"));
            ViewSizeUtils.setSizeR(activity, ral_dia, 360, 310, 0, 0, 0, 0);
            LinearLayout linGg = (LinearLayout) view.findViewById(CommonUtils.getVId(activity, "lin_dia_flow_massage_gg"));
            TextView tvHhb = (TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_flow_massage_hhb"));
            ImageView ivLb = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_dia_flow_massage_lb"));
            TextView tvLb = (TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_flow_massage_lb"));
            ImageView ivKf = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_dia_flow_massage_kf"));
            TextView tvKf = (TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_flow_massage_kf"));
            ImageView ivZh = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_dia_flow_massage_zh"));
            TextView tvZh = (TextView) view.findViewById(CommonUtils.getVId(activity, "tv_dia_flow_massage_zh"));
            View ralColose = view.findViewById(CommonUtils.getVId(activity, "ral_dia_flow_colose"));
            ViewSizeUtils.setSizeR(activity, ralColose, 32, 32, 322, 8, 0, 0);
            View ivColose = view.findViewById(CommonUtils.getVId(activity, "iv_dia_flow_colose"));
            ViewSizeUtils.setSizeR(activity, ivColose, 14, 14, 8, 8, 0, 0);
            ImageView ivTsLb = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_icon_flow_child"));
            ImageView ivIconFlowChildGg = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_icon_flow_child_gg"));
            View linHb = view.findViewById(CommonUtils.getVId(activity, "lin_dia_flow_massage_hb"));
            RoleInfo roleInfo = ToolsBeanUtils.getIntence().getRoleInfo();
            // The red-packet row appears only in isHbFanLi mode with role info present. On click
            // it builds SHOW_FLAOT_VIEW_HB plus login_token, game_id and serverid, where serverid
            // is empty if role info is gone by then.
            if (CommonUtils.isHbFanLi && (roleInfo != null)) {
                linHb.setVisibility(View.VISIBLE);
                ImageView ivLbHb = (ImageView) view.findViewById(CommonUtils.getVId(activity, "iv_dia_flow_massage_hb"));
                ivLbHb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameUserBean gameUserBean = ToolsBeanUtils.getIntence().getGameUserBean();
                        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
                        RoleInfo roleInfo = ToolsBeanUtils.getIntence().getRoleInfo();
                        String serverId = "";
                        if (roleInfo != null) {
                            serverId = roleInfo.getServerId();
                        }
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(UrlUtils.SHOW_FLAOT_VIEW_HB).append("login_token=" + gameUserBean.getLogin_token())
                                .append("&game_id=" + statistic.getGameid())
                                .append("&serverid=" + serverId);
                        WebViewHbDialog.getIntence(activity, "红包", stringBuffer.toString()).showDia();
                    }
                });
            }
            String user_id = ToolsBeanUtils.getIntence().getGameUserBean().getUser_id();
            // Badge rules by CHILD_SHOW. A value of 1 shows ivTsLb only while the per-user
            // preference is not 1, and falls to the else branch (both hidden) once it is. A value
            // of 2 shows ivIconFlowChildGg, and 3 shows both.
            if (CommonUtils.CHILD_SHOW ==1&&SharedPreferencesUtils.getInt(activity, user_id) != 1) {
                ivTsLb.setVisibility(View.VISIBLE);
            } else if (CommonUtils.CHILD_SHOW ==2) {
               ivIconFlowChildGg.setVisibility(View.VISIBLE);
            }else if (CommonUtils.CHILD_SHOW ==3) {
                ivTsLb.setVisibility(View.VISIBLE);
                ivIconFlowChildGg.setVisibility(View.VISIBLE);
            }else{
                ivTsLb.setVisibility(View.GONE);
                ivIconFlowChildGg.setVisibility(View.GONE);
            }
            // A normal close re-adds the floating button and snaps it to an edge. A close
            // triggered by the broadcast leaves the button hidden and just restores confShow.
            dialog = DialogUtils.showMassage(activity, view);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confShow) {
                        confShow = true;
                    } else {
                        showViews();
                        handler.sendEmptyMessageDelayed(FIRST_INIT_AFTER, handlerTime);
                    }
                }
            });
        ralColose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        linGg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("string", "listObj.size()=" + listObj.size());
                Log.e("string", "listObj=" + String.valueOf(listObj));
                if (listObj.size() >= 1) {
                    FlaotIconListBean.DataBeanX.ListBean listBean = listObj.get(0);
                    FlaotIconListBean.DataBeanX.ListBean.DataBean dataBean = listBean.getData();
                    String title = listBean.getTitle();
                    String uri = dataBean.getUri();
                    if (TextUtils.isEmpty(uri) || !uri.contains("http")) {
                        ToastUtils.showText("此功能暂未开启");
                        return;
                    } else {
                        String loginToken = ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token();
                        String gameId = ToolsBeanUtils.getIntence().getStatistic().getGameid();
                        // Lowercasing happens before substitution, so the inserted token and game
                        // id keep their case.
                        uri = uri.toLowerCase();
                        uri = uri.replace("{", "").replace("}", "")
                                .replace("login_token", "login_token="+loginToken)
                                .replace("game_id", "game_id="+ gameId);
                        WebViewDialog.getIntence(activity, title, uri).showDia();
                    }
                } else {
                    ToastUtils.showText("此功能暂未开启");
                }
            }
        });
        // Same URI handling as linGg, using entry 1. On success it also stores 1 under the user id
        // and hides ivTsLb. That stored flag is what setData, showIcon and showViews test.
        ivLb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listObj.size() >= 2) {
                    FlaotIconListBean.DataBeanX.ListBean listBean = listObj.get(1);
                    FlaotIconListBean.DataBeanX.ListBean.DataBean dataBean = listBean.getData();
                    String title = listBean.getTitle();
                    String uri = dataBean.getUri();
                    if (TextUtils.isEmpty(uri) || !uri.contains("http")) {
                        ToastUtils.showText("此功能暂未开启");
                        return;
                    } else {
                        String loginToken = ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token();
                        String gameId = ToolsBeanUtils.getIntence().getStatistic().getGameid();
                        uri = uri.toLowerCase();
                        uri = uri.replace("{", "").replace("}", "")
                                .replace("login_token", "login_token="+loginToken)
                                .replace("game_id", "game_id="+ gameId);
                        String user_id = ToolsBeanUtils.getIntence().getGameUserBean().getUser_id();
                        SharedPreferencesUtils.setInt(activity, user_id, 1);
                        ivTsLb.setVisibility(View.GONE);
                        WebViewDialog.getIntence(activity, title, uri).showDia();
                    }
                } else {
                    ToastUtils.showText("此功能暂未开启");
                }
            }
        });

        // Only the title of entry 2 is used. No URI is read here.
        ivKf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listObj.size() >= 3) {
                    FlaotIconListBean.DataBeanX.ListBean listBean = listObj.get(2);
                    String title = listBean.getTitle();
                    CusServersViewDialog.getIntence(activity, title).showDia();
                } else {
                    ToastUtils.showText("此功能暂未开启");
                }
            }
        });

        // Only the title of entry 3 is used to open the account dialog.
        ivZh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listObj.size() >= 4) {
                    FlaotIconListBean.DataBeanX.ListBean listBean = listObj.get(3);
                    String title = listBean.getTitle();
                    PersonCenterViewDialog.getIntence(activity, title).showDia();
                } else {
                    ToastUtils.showText("此功能暂未开启");
                }
            }
        });
    }

    /**
     * 悬浮view点击事件处理
     */
    private void setOnClick() {
        // Drops pending snap messages first so an edge animation cannot start on a window that is
        // about to be removed. The menu then comes from the cached CommonUtils.iconJson, or the
        // handler is given to HttpUtils.postIconList to fetch it.
        handler.removeCallbacksAndMessages(null);
        hintView();
        Object iconJson = CommonUtils.iconJson;
        if(iconJson==null) {
            HttpUtils.postIconList(activity, handler);
        }else{
            Message.obtain(handler, SET_DATA, iconJson).sendToTarget();
        }
    }

    /**
     * Disabling the view makes dispatchTouchEvent skip this OnTouchListener and makes hintView
     * refuse removal until onAnimationEnd re-enables it. The y is clamped into [height,
     * screenHeight - height], except that values below the top bound jump to the INIT_MARGIN_TOP
     * margin.
     */
    private void startAnimationLift(int animStartX, int animStartY) {
        inflate.setEnabled(false);
        if (animStartY < inflate.getHeight()) {
            animStartY = dp2px(activity, INIT_MARGIN_TOP);
        }
        if (animStartY > screenHeight - inflate.getHeight()) {
            animStartY = screenHeight - inflate.getHeight();
        }
        final CustomPoint startValue = new CustomPoint(animStartX, animStartY);
        final CustomPoint endValue = new CustomPoint(-inflate.getWidth() / 2, animStartY);
        double w = getTimeW(animStartX, -inflate.getWidth() / 2);
        // The keyframes start, end, end sit at fractions 0, 0.5 and 1, so all movement happens in
        // the first half of the duration. For example, going from x 500 to -75 on a 1080-wide
        // screen lasts about 1064 ms and arrives after about 532 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new CustomPointEvaluator(), startValue, endValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CustomPoint animatedValue = (CustomPoint) animation.getAnimatedValue();
                layoutParams.x = animatedValue.getX();
                layoutParams.y = animatedValue.getY();
                windowManager.updateViewLayout(inflate, layoutParams);
            }
        });
        valueAnimator.setDuration((long) (w * animTime));
        valueAnimator.setInterpolator(new LinearInterpolator());
        int finalAnimStartY = animStartY;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            // With badges enabled, a button docked left shows the badge on its right side, facing
            // the screen.
            @Override
            public void onAnimationStart(Animator animation) {
                if (CommonUtils.showIcon) {
                    ivIconLift.setVisibility(View.GONE);
                    ivIconRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the non-HbFanLi mode dims the docked button to half opacity.
                if (CommonUtils.isHbFanLi) {
                    ivShow.setImageResource(activity.getResources().getIdentifier("s602_right_hb", "drawable", activity.getPackageName()));
                } else {
                    layoutParams.alpha = 0.5f;
                    ivShow.setImageResource(activity.getResources().getIdentifier("float_right", "drawable", activity.getPackageName()));
                }
                // Halves the window width so only the edge tab remains on screen.
                layoutParams.width = dp2px(activity, floatViewWidth / 2);
                windowManager.updateViewLayout(inflate, layoutParams);
                FloatWindow.this.animStartX = -inflate.getWidth() / 2;
                // Stores the docked point as the vertical centre, matching how screenOut subtracts
                // half the height.
                FloatWindow.this.animStartY = finalAnimStartY + inflate.getHeight() / 2;
                LOCATION = 1;
                inflate.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Mirrors startAnimationLift, targeting screenWidth minus half the view width and using a
     * bouncing interpolator. It sets LOCATION to 2 and shows the badge on the button's left side.
     */
    private void startAnimationRight(int animStartX, int animStartY) {
        inflate.setEnabled(false);
        if (animStartY < inflate.getHeight()) {
            animStartY = dp2px(activity, INIT_MARGIN_TOP);
        }
        if (animStartY > screenHeight - inflate.getHeight()) {
            animStartY = screenHeight - inflate.getHeight();
        }
        final CustomPoint startValue = new CustomPoint(animStartX, animStartY);
        final CustomPoint endValue = new CustomPoint(screenWidth - inflate.getWidth() / 2, animStartY);
        double w = getTimeW(animStartX, screenWidth - inflate.getWidth() / 2);
        // Same three-keyframe layout as the left slide, so the bounce plays out within the first
        // half of the duration.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new CustomPointEvaluator(), startValue, endValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CustomPoint animatedValue = (CustomPoint) animation.getAnimatedValue();
                layoutParams.x = animatedValue.getX();
                layoutParams.y = animatedValue.getY();
                windowManager.updateViewLayout(inflate, layoutParams);
            }
        });
        valueAnimator.setDuration((long) (w * animTime));
        valueAnimator.setInterpolator(new BounceInterpolator());
        int finalAnimStartY = animStartY;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (CommonUtils.showIcon) {
                    ivIconLift.setVisibility(View.VISIBLE);
                    ivIconRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (CommonUtils.isHbFanLi) {
                    ivShow.setImageResource(activity.getResources().getIdentifier("s602_left_hb", "drawable", activity.getPackageName()));
                } else {
                    layoutParams.alpha = 0.5f;
                    ivShow.setImageResource(activity.getResources().getIdentifier("float_left", "drawable", activity.getPackageName()));
                }
                layoutParams.width = dp2px(activity, floatViewWidth / 2);
                windowManager.updateViewLayout(inflate, layoutParams);
                FloatWindow.this.animStartX = screenWidth - inflate.getWidth() / 2;
                FloatWindow.this.animStartY = finalAnimStartY + inflate.getHeight() / 2;
                LOCATION = 2;
                inflate.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Integer window coordinates passed between the animator and the evaluator.
     */
    class CustomPoint {
        private int x;
        private int y;

        public CustomPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Interpolates each axis linearly and truncates toward zero. For example, start (500, 300),
     * end (-75, 300) at fraction 0.5 gives x = 500 - 287.5 = 212.5, which becomes 212.
     */
    class CustomPointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            CustomPoint startPoint = (CustomPoint) startValue;
            CustomPoint endPoint = (CustomPoint) endValue;

            // 计算坐标

            int x = (int) (startPoint.getX() + fraction * (endPoint.getX() - startPoint.getX()));
            int y = (int) (startPoint.getY() + fraction * (endPoint.getY() - startPoint.getY()));
            return new CustomPoint(x, y);
        }
    }

    /**
     * 注销广播
     */
    public void destroy() {
        // Must be called once per instance. A second unregisterReceiver call for the same receiver
        // throws IllegalArgumentException.
        activity.unregisterReceiver(flowBrocastReceiver);
    }

    @SuppressLint("NewApi")
    public void getScrenAndHeadSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = (int) (dm.heightPixels - 2.0f * floatViewWidth);

        Log.e("string", "screenWidth=" + screenWidth);
        Log.e("string", "screenHeight=" + screenHeight);


        // 获取状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            headHeight = activity.getResources().getDimensionPixelSize(resourceId);
            Log.e("string", "headHeight=" + headHeight);
        }
        // Keeps the delete popup at one sixth of the new height. For example, 2300 gives 383 px.
        if (deleteWindow != null) {
            deleteWindow.setHeight(screenHeight / 6);
            deleteWindow.setWidth(screenWidth);
        }

        if (layoutParams != null && list.size() != 0) {
            layoutParams.x = 0;
            layoutParams.y = screenHeight / 2;
            animStartX = 0;
            windowManager.updateViewLayout(inflate, layoutParams);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(FIRST_INIT, handlerTime);
        }

    }

    /**
     * Returns the travel distance as a fraction of half the screen width. For example, 575 px on a
     * 1080 px screen gives about 1.065, so about 1065 ms at animTime 1000. A screenWidth of 0
     * would divide by zero and give infinity or NaN.
     */
    public double getTimeW(int fromX, int toX) {
        int distance = Math.abs(fromX - toX);
        Log.e("stringY", "max=" + distance);
        Log.e("stringY", "screenWidth=" + screenWidth);
        double w = distance * 2.0 / screenWidth;
        Log.e("stringY", "w=" + w);
        return w;
    }

    /**
     * 隐藏图标
     */
    public void hintIcon() {
        // Clears the shared flag so the animation start callbacks stop toggling badge visibility.
        CommonUtils.showIcon = false;
        ivIconLift.setVisibility(View.GONE);
        ivIconRight.setVisibility(View.GONE);
    }

    /**
     * 隐藏悬浮View
     */
    public void hintView() {
        // Removes the window only when attached and not mid-animation, and also drops queued snap
        // messages. During an animation it does nothing.
        if (list.size() != 0) {
            if (inflate.isEnabled()) {//动画已结束
                handler.removeCallbacksAndMessages(null);
                windowManager.removeView(inflate);
                list.clear();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacksAndMessages(null);
                Log.e("string", "animStartX01: " + rawX);
                currentTime = SystemClock.currentThreadTimeMillis();
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = motionEvent.getX();
                float moveY = motionEvent.getY();
                Log.e("string", "startX: " + startX);
                Log.e("string", "moveX: " + moveX);
                // Dragging starts only when both axes moved more than 3 px, so a purely horizontal
                // or vertical nudge of the finger leaves the window in place.
                if (Math.abs(moveX - startX) > 3 && Math.abs(moveY - startY) > 3) {
                    // Restores full width, the undocked image and full opacity before moving,
                    // undoing the docked state.
                    layoutParams.width = dp2px(activity, floatViewWidth);
                    if (CommonUtils.isHbFanLi) {
                        ivShow.setImageResource(activity.getResources().getIdentifier("s602_flaot_view_notice_ljxq", "drawable", activity.getPackageName()));
                    } else {
                        ivShow.setImageResource(activity.getResources().getIdentifier("uuuo_float", "drawable", activity.getPackageName()));
                    }
                    windowManager.updateViewLayout(inflate, layoutParams);
                    screenIn();
                    // Raw position minus the DOWN offset keeps the finger at the same point on the
                    // button.
                    layoutParams.x = (int) (rawX - startX);
                    layoutParams.y = (int) (rawY - startY);
                    windowManager.updateViewLayout(view, layoutParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("string", "animStartX: " + rawX);
                Log.e("string", "animStartY: " + rawY);
                animStartX = rawX;
                animStartY = rawY;
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                boolean isOnClick = false;
                if (Math.abs(upX - startX) <= 3 && Math.abs(upY - startY) <= 3) {
                    isOnClick = true;
                }
                if (SystemClock.currentThreadTimeMillis() - currentTime < clickTime && isOnClick) {
                    setOnClick();
                } else {
                    handler.sendEmptyMessageDelayed(FIRST_INIT_AFTER, handlerTime);
                }
                // Dismissed on every release, whether the gesture was a tap or a drag.
                deleteWindow.dismiss();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Inverse of dp2px with the same half-up rounding. For example, 150 px at density 3.0 gives 50
     * dp.
     */
    public int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 显示图标
     */
    public void showIcon() {
        String user_id = ToolsBeanUtils.getIntence().getGameUserBean().getUser_id();
        // Badges return if CHILD_SHOW is above 1, or if this user has not yet opened the entry-1
        // page. The visible badge faces the screen centre based on LOCATION.
        if (CommonUtils.CHILD_SHOW > 1 || SharedPreferencesUtils.getInt(activity, user_id) != 1) {
            CommonUtils.showIcon = true;
            if (LOCATION == 1) {
                ivIconLift.setVisibility(View.GONE);
                ivIconRight.setVisibility(View.VISIBLE);
            } else {
                ivIconLift.setVisibility(View.VISIBLE);
                ivIconRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示悬浮view
     */
    public void showViews() {
        // Re-adds the button only when it is detached and no menu dialog is showing. It reuses the
        // last layoutParams, so the position and width are those from before removal.
        if (list.size() < 1) {
            if (dialog == null || !dialog.isShowing()) {
                String user_id = ToolsBeanUtils.getIntence().getGameUserBean().getUser_id();
                if (CommonUtils.CHILD_SHOW ==1&&SharedPreferencesUtils.getInt(activity, user_id) == 1) {
                   hintIcon();
                }
                screenIn();
                windowManager.addView(inflate, layoutParams);
                list.add(inflate);
                boolean isScreenOut = false;
                // Snapping is skipped only when animStartY is 0 and animStartX equals -2/3 of the
                // width or screenWidth minus 1/3 of the width. In every other case the negation
                // leaves isScreenOut true and a snap is posted.
                if ((animStartX == -inflate.getWidth() * 2 / 3 || animStartX == screenWidth - inflate.getWidth() / 3) && animStartY == 0) {
                    isScreenOut = true;
                }
                isScreenOut = !isScreenOut;
                if (isScreenOut) {
                    handler.sendEmptyMessageDelayed(FIRST_INIT_AFTER, handlerTime);
                }

            }
        }
    }

    /**
     * Listens for the "com.close" action. If the menu dialog is showing, it clears confShow before
     * dismissing so the dismiss listener does not bring the floating button back. If no dialog is
     * showing, nothing changes.
     */
    class FlowBrocastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null && dialog.isShowing()) {
                confShow = false;
                dialog.dismiss();
            }
        }
    }
}
