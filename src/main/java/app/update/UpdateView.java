/*
 * Drives the update screens of an activity: a lazily created shared instance looks up its views by
 * resource name in init, and callers then switch between a fading logo, a first window with a
 * spinning loader, an update prompt, a download progress panel and blocking error dialogs. The
 * button press and the end of the splash timer reach the rest of the program only as empty
 * messages on the handler given to init. UpdateManager's shared stage and loadResult fields decide
 * whether the spinner starts and which retry a network error dialog runs. init must be called
 * before any other method, since each of them dereferences the views it fills in.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 更新view类
 *
 * 更新对应的view
 *
 *
 * @see Activity
 */
public class UpdateView {

    /**
     * Shared instance, built on the first getInstance call and kept afterwards; its view fields
     * stay null until init runs on it.
     */
    private static UpdateView instance;

    public static UpdateView getInstance() {
        if (instance == null) {
            instance = new UpdateView();
        }
        return instance;
    }

    /**
     * Set by init; the same object is cast to Activity there, so a context that is not an Activity
     * fails with ClassCastException.
     */
    Context context;
    Handler  handler;
    Activity activity;

    // splash界面
    public ImageView logoImage;

    // 更新提示界面
    public RelativeLayout firstWnd;
    public ProgressBar    progressBar;
    public TextView       progressLabel;
    public TextView       descLabel;
    public ImageView      loadingRotateImage;
    public ImageView      loadingBgImage;
    public RelativeLayout updateTipWnd;
    public RelativeLayout updateLoadingWnd;
    public Button         updateButton;
    public ImageView      arrowImage;
    private int arrowLeft;

    /**
     * Every id named below must exist in the activity's current layout, because the arrow's layout
     * params, the button listener and hideViews dereference the looked-up views straight away.
     */
    public void init(Context ctx, Handler updateHandler) {
        context = ctx;
        handler = updateHandler;

        activity = (Activity) context;

        logoImage = (ImageView) activity.findViewById(context.getResources().getIdentifier("wzcqlogo", "id", context.getPackageName()));
        firstWnd = (RelativeLayout) activity.findViewById(context.getResources().getIdentifier("FirstActivityWnd", "id", context.getPackageName()));
        updateLoadingWnd = (RelativeLayout) activity.findViewById(context.getResources().getIdentifier("updateloadingWnd", "id", context.getPackageName()));
        progressBar = (ProgressBar) activity.findViewById(context.getResources().getIdentifier("downProgressBar", "id", context.getPackageName()));
        progressLabel = (TextView) activity.findViewById(context.getResources().getIdentifier("downProgressLabel", "id", context.getPackageName()));
        descLabel = (TextView) activity.findViewById(context.getResources().getIdentifier("downDescLabel", "id", context.getPackageName()));
        arrowImage = (ImageView) activity.findViewById(context.getResources().getIdentifier("arrowImgId", "id", context.getPackageName()));

		// The arrow starts 26 pixels from the left; updateProgress adds its offset to the same 26,
		// so at 0% the arrow stays where it is placed here.
		final RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)arrowImage.getLayoutParams();
        rp.leftMargin = 26;
        arrowImage.setLayoutParams(rp);
        arrowLeft = arrowImage.getLeft();

        loadingRotateImage = (ImageView) activity.findViewById(context.getResources().getIdentifier("loading_rotate", "id", context.getPackageName()));
        loadingBgImage = (ImageView) activity.findViewById(context.getResources().getIdentifier("loading_bg", "id", context.getPackageName()));
        updateTipWnd = (RelativeLayout) activity.findViewById(context.getResources().getIdentifier("updateTipWnd", "id", context.getPackageName()));
        updateButton = (Button) activity.findViewById(context.getResources().getIdentifier("btnupdate", "id", context.getPackageName()));

        // 更新按钮事件
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The press is only forwarded as empty message 11; what it starts is decided by
                // whoever owns the handler.
                handler.sendEmptyMessage(11);
            }
        });

        // All panels start hidden; the logo is not touched here and keeps the visibility it has in
        // the layout.
        hideViews();
    }

    public void hideViews() {
        firstWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Like hideViews, but also shrinks the logo to zero scale on both axes, so it draws nothing
     * even while its visibility is unchanged.
     */
    public void resetViews() {
        logoImage.setScaleX(0);
        logoImage.setScaleY(0);

        firstWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);
    }

    /**
     * show splash screen
     */
    void showSplash() {
        logoImage.setVisibility(View.VISIBLE);
        // The 3000 ms fade-in is skipped when AppConstants.apiLevel is 17; the logo then just
        // appears.
        if (AppConstants.apiLevel != 17) {
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(3000);
            logoImage.startAnimation(animSet);
        }
        // new Handler() binds to the calling thread's Looper, so showSplash must run on a thread
        // that has one; the 4000 ms delay outlasts the 3000 ms fade.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stage is set before message 12 is sent, so anything the message leads to,
                // such as startLoadingRotate, already sees splashFinish.
                UpdateManager.getInstance().stage = AppConstants.SplashStatus.splashFinish;
                handler.sendEmptyMessage(12);
            }
        }, 4000);
    }

    /**
     * show first window
     *
     */
    public void showFirstWindow() {
        logoImage.setVisibility(View.INVISIBLE);
        firstWnd.setVisibility(View.VISIBLE);
        // The spinner only starts if the splash has finished; called earlier, the window shows
        // without it.
        startLoadingRotate();
    }

    /**
     * show update tip window
     *
     */
    public void showUpdateTip() {
        if (loadingRotateImage == null){
            Log.e("Android", "界面未加载");
        }
        // Only hides the spinner images; unlike stopLoadingRotate, their animation is not cleared.
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.VISIBLE);

        // Pivots at 0.5 relative to the window itself, so the prompt grows from its centre from 0
        // to full size while fading in, both over 300 ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setDuration(300);
        updateTipWnd.startAnimation(animSet);
    }

    /**
     * show loading rotate animation once the splash has finished
     *
     */
    public void startLoadingRotate() {
        // Guard against starting the spinner while the splash is still running.
        if (UpdateManager.getInstance().stage == AppConstants.SplashStatus.splashFinish) {
            loadingRotateImage.setVisibility(View.VISIBLE);
            loadingBgImage.setVisibility(View.VISIBLE);
            // Pivot at the image centre plus a linear interpolator and infinite restart give one
            // even turn per 1000 ms with no slowdown at the wrap.
            RotateAnimation rotAnim = new RotateAnimation(0.0f, 360.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotAnim.setRepeatMode(RotateAnimation.RESTART);
            rotAnim.setDuration(1000);
            rotAnim.setRepeatCount(RotateAnimation.INFINITE);
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setFillAfter(true);
            loadingRotateImage.startAnimation(rotAnim);
        }
    }

    /**
     * stop loading rotate animation
     *
     */
    public void stopLoadingRotate() {
        // Clearing the animation ends the infinite rotation started by startLoadingRotate before
        // both images are hidden.
        loadingRotateImage.clearAnimation();
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);
    }

    /**
     * show updating window
     *
     */
    public void showUpdating() {
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);

        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.VISIBLE);

        // Bar and label are reset to zero so a repeated download starts from an empty display; the
        // description comes from the soft_updating string.
        progressBar.setProgress(0);
        progressLabel.setText("0%");
        descLabel.setText(context.getString(context.getResources().getIdentifier("soft_updating", "string", context.getPackageName())));
    }

    /**
     * refresh download progress
     *
     * @param percent current percent
     */
    public void updateProgress(float percent) {
        // Rounds to two decimals: 45.678 gives round(4567.8) = 4568, then 45.68. Values that still
        // exceed 100 after rounding are ignored, while 100.004 rounds to 100.00 and is accepted.
        float roundPercent = Math.round(percent * 100) / 100f;
        if (roundPercent <= 100) {
            // The int cast truncates, so 45.68 sets the bar to 45 while the label shows "45.68%".
            progressBar.setProgress((int) roundPercent);
            progressLabel.setText(String.format("%.2f", roundPercent) + "%");

            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)arrowImage.getLayoutParams();
            // Arrow margin is 26 plus the same share of the bar's pixel width, rounded up: with
            // width 600 and 45.68%, 26 + 274.08 = 300.08 becomes 301. Before the bar is laid out
            // its width is 0 and the arrow stays at 26.
            rp.leftMargin = (int)Math.ceil(26.0f + ((roundPercent * progressBar.getWidth()) / 100.0f));
            arrowImage.setLayoutParams(rp);
        }
    }

    /**
     * show read-write error dialog
     *
     */
    public void showIoErrorDialog() {
        // Hides the spinner images, stores the error_iodata text in AppConstants.errorText and
        // shows it in a dialog whose only button ends the process.
        loadingRotateImage.setVisibility(View.INVISIBLE);
        loadingBgImage.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AppConstants.errorText = context.getString(context.getResources().getIdentifier("error_iodata", "string", context.getPackageName()));
        builder.setMessage(AppConstants.errorText);

        builder.setPositiveButton(context.getString(context.getResources().getIdentifier("soft_update_cancel", "string", context.getPackageName())), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });

        Dialog dialog = builder.create();
        // Not cancelable, so the dialog can only be left through its button.
        dialog.setCancelable(false); // 设置点击空白不取消
        dialog.show();
    }

    /**
     * show network error dialog
     *
     */
    public void showNetworkErrorDialog() {
        try {
            loadingRotateImage.setVisibility(View.INVISIBLE);
            loadingBgImage.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // errorText gets the error_iodata string whatever message is chosen below.
            AppConstants.errorText = context.getString(context.getResources().getIdentifier("error_iodata", "string", context.getPackageName()));

            // Message by loadResult: LoadVersionFailed uses versionInfo_network, LoadDLLFailed
            // uses dllInfo_network, MoveResFailed and DownResFailed share specialInfo_network, and
            // any other value uses version_network.
            if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.LoadVersionFailed) {
                builder.setMessage(context.getString(context.getResources().getIdentifier("versionInfo_network", "string", context.getPackageName())));
            } else if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.LoadDLLFailed) {
                builder.setMessage(context.getString(context.getResources().getIdentifier("dllInfo_network", "string", context.getPackageName())));
            } else if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.MoveResFailed || UpdateManager.getInstance().loadResult == AppConstants.LoadResult.DownResFailed) {
                builder.setMessage(context.getString(context.getResources().getIdentifier("specialInfo_network", "string", context.getPackageName())));
            } else {
                builder.setMessage(context.getString(context.getResources().getIdentifier("version_network", "string", context.getPackageName())));
            }

            builder.setPositiveButton(context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // 重置尝试次数
                    UpdateManager.getInstance().resetRetryCount();

                    // 根据错误类型来执行对应的下载操作
                    if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.LoadVersionFailed) {
                        if (UpdateManager.getInstance().downloader != null) {
                            UpdateManager.getInstance().downloader.startVersionCheck();
                        }
                    } else if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.LoadDLLFailed) {
                        if (UpdateManager.getInstance().dllLoader != null) {
                            UpdateManager.getInstance().dllLoader.retryLoad();
                        }
                    } else if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.MoveResFailed) {
                        if (UpdateManager.getInstance().resourceLoader != null) {
                            UpdateManager.getInstance().resourceLoader.startBundledUpdate();
                        }
                    } else if (UpdateManager.getInstance().loadResult == AppConstants.LoadResult.DownResFailed) {
                        if (UpdateManager.getInstance().resourceLoader != null) {
                            UpdateManager.getInstance().resourceLoader.startNetworkUpdate();
                        }
                    } else {
                        // Any other load result has no retry path, so confirming ends the process.
                        System.exit(0);
                    }
                }
            });

            Dialog dialog = builder.create();
            dialog.setCancelable(false); // 设置点击空白不取消
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * show config error dialog
     *
     */
    public void showConfigErrorDialog() {
        try {
            // Shows the config_file_no_exit message with a single confirm button that ends the
            // process.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(context.getResources().getIdentifier("config_file_no_exit", "string", context.getPackageName())));

            builder.setPositiveButton(context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });

            Dialog dialog = builder.create();
            dialog.setCancelable(false); // 设置点击空白不取消
            dialog.show();
        } catch (Exception e) {
        }
    }
}
