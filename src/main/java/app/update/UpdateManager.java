/*
 * Drives the launcher splash flow: it checks versions, updates resources, loads or moves a DLL,
 * then opens the main activity and starts resource unpacking. startUpdate sets the layout, builds
 * the message handler and starts a VersionChecker. The helpers report back by posting numbered
 * messages, and the handler records a LoadResult and then either retries through shouldRetry or
 * calls proceed. proceed runs again after each step and uses versionReady, resourceReady,
 * dllReady, stage and loadResult to choose what comes next. The instance from getInstance holds
 * this shared state, and ResourceUnpacker reads the downloader through it.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import lyzt.update.R;

import app.security.AppMetaReader;
import app.update.AppConstants.LoadResult;
import app.update.AppConstants.SplashStatus;
import app.charmap.ConfigUtil;

public class UpdateManager {

    private Context context;
    public VersionChecker downloader;
    public ResourceUpdateManager resourceLoader;
    public DllLoader dllLoader;
    public ResourceUnpacker unpacker;
    public FileMover fileMover;
    private static UpdateManager instance;
    Class<?> mainClass;
    /**
     * Splash stage. gotoMain is set once the main activity has been opened, and it makes a later
     * startUpdate skip the flow.
     */
    public SplashStatus stage = SplashStatus.first;
    public LoadResult loadResult;
    public boolean autoUpdate = true;
    public boolean localFallback = false;
    public boolean versionReady = false;
    public boolean resourceReady = false;
    /**
     * One counter shared by every retried step; only fallbackToDll resets it.
     */
    int retryCount;
    /**
     * Set before a DLL load starts so that proceed does not start it twice. If it is still false
     * at splashFinish, proceed chooses between the update tip, a direct download and entering
     * main.
     */
    boolean dllReady = false;

    private String urlPrefix="";

    private String urlSuffix="";


    private Handler handler;
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }


    /**
     * Same as startUpdate with rawUrl false, so the url goes through buildUrl unless
     * AppConstants.useRawUrl is set.
     */
    public void start(Context context, Class<?> mainClass, String url) {
        startUpdate(context, mainClass,url,false);
    }

    public void startUpdate(Context context, Class<?> mainClass,String url,boolean rawUrl) {
        // context must be stored first, because enterFullscreen and showBlackScreen read this
        // field and cast it to Activity.
        this.context=context;
        this.mainClass = mainClass;
        enterFullscreen();
        ConfigUtil.init();
        AppConstants.packageName = context.getPackageName();
        // Returning early leaves the handler and views untouched; the black screen enters main
        // again after 500 ms.
        if (showBlackScreen()) return;
        ((Activity) context).setContentView(
                context.getResources().getIdentifier("downloaddll", "layout", context.getPackageName())
        );

        // The handler must exist before UpdateView and VersionChecker receive it, since they
        // report through it.
        createHandler();
        UpdateView.getInstance().init(context, handler);
        UpdateView.getInstance().showSplash();
        if(AppConstants.useRawUrl||rawUrl){
            AppConstants.configUrl=url;
        }else{
            AppConstants.configUrl=buildUrl(url);

        }
        // A null result from decoding is treated as a bad configuration, and the flow stops at the
        // error dialog.
        AppConstants.configUrl = ConfigUtil.decode(AppConstants.configUrl);
        if (AppConstants.configUrl == null) {
            UpdateView.getInstance().showConfigErrorDialog();

        } else {
            downloader = new VersionChecker(context, handler);
            downloader.startVersionCheck();

        }
    }

    public void enterFullscreen() {
        // Failures, such as a context that is not an Activity, are swallowed.
        try {
            // 防止锁屏
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 保持全屏
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
        }
    }

    public boolean showBlackScreen() {
        try {
            if (stage == SplashStatus.gotoMain) {
                ((Activity) context).setContentView(
                        context.getResources().getIdentifier("black", "layout", context.getPackageName())
                );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterMainActivity();
                    }
                }, 500);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 根据获取的version决定下一步应该做什么
     */
    public void proceed() {
        // Does nothing until message 2 has set versionReady.
        if (!versionReady) {
            return;
        }
        // If either the short or the full APK version compares as 0 against the remote version,
        // the update happens in place; otherwise the new version's files are moved once the splash
        // has finished.
        if (downloader.compareVersions(AppConstants.shortVersion, downloader.newVersionInfo.newVersion) == 0||downloader.compareVersions(AppConstants.apkVersion, downloader.newVersionInfo.newVersion) == 0) {
            startResourceLoader();// 准备载入resourceUpdateManager
            // resourceReady becomes true only on message 14, which arrives later through the
            // handler. So the first pass only starts the resource loader, and the rest waits until
            // message 14 calls proceed again.
            if (resourceReady) {
                if (!resourceLoader.pending)
                    resourceLoader.startCheck();
                if (resourceReady) {
                    UpdateView.getInstance().stopLoadingRotate();
                    // When needsDllUpdate holds and dllReady is false, the load starts once. The
                    // flag also keeps the splashFinish branch below from acting on the DLL
                    // version.
                    if (!dllReady&&needsDllUpdate()) {
                        dllReady = true;
                        downloader.localVersions.dllVersion = AppMetaReader.readMetaValue(context, "DLLVERSION");
                        startDllLoad();
                    }
                    if (stage == SplashStatus.splashFinish) {
                        // After a DLL move, success enters main and failure falls back to
                        // downloading the DLL.
                        if(loadResult==LoadResult.MoveDLLFinish){
                            enterMainActivity();
                        }
                        if(loadResult==LoadResult.MoveDLLFailed){
                            fallbackToDll();
                        }
                        if(!dllReady){
                            // A result of -1 leads to a download or an update tip, depending on
                            // AppConstants.directDownDll; any other result saves the versions and
                            // opens main.
                            if(downloader.compareDllVersion() == -1){
                                if (AppConstants.directDownDll) {
                                    fallbackToDll();
                                } else {
                                    UpdateView.getInstance().showUpdateTip();
                                }
                            }else{
                                downloader.saveVersionFile();
                                enterMainActivity();
                            }
                        }
                    }
                }
            }
        } else {
            if (stage == SplashStatus.splashFinish) {
                UpdateView.getInstance().stopLoadingRotate();
                // A new FileMover is created each time this branch runs, and stopMoving stops the
                // latest one.
                fileMover=new FileMover(context);
                 fileMover.startMove(downloader.newVersionInfo.newVersion);

            }
        }
    }

    public void startResourceLoader() {
        // Runs only while resourceLoader is null. The condition reduces to autoUpdate or
        // localFallback; with neither set, message 14 is posted so the flow continues as if
        // resources were done.
        if (resourceLoader == null) {
            downloader.checkFirstInstall();
            resourceLoader = new ResourceUpdateManager(context, handler);
            if (autoUpdate || (!autoUpdate && localFallback)) {
                resourceLoader.startBundledUpdate();
                downloader.initVersionsFromResources();
            } else {
                handler.sendEmptyMessage(14);
            }
        }
    }

    /**
     * Equivalent to (autoUpdate || localFallback) together with a special-version comparison other
     * than -1.
     */
    public boolean canLoadVersion() {
        return autoUpdate && downloader.compareApkWithRemoteSpecial() != -1
                || !autoUpdate && localFallback && downloader.compareApkWithRemoteSpecial() != -1;
    }

    /**
     * With autoUpdate, any DLL comparison other than -1 counts; without it, both localFallback and
     * an exact match (0) are required.
     */
    public boolean needsDllUpdate() {
        return autoUpdate && (downloader.compareDllVersion() != -1)
                || !autoUpdate && localFallback && (downloader.compareDllVersion() == 0);
    }

    void startDllLoad() {
        downloader.stopVersionCheck();
        if (dllLoader == null)
            dllLoader = new DllLoader(context, handler);
        dllLoader.startLoad();// 下载dll
    }

    /**
     * Restores the full retry allowance and downloads the DLL from the remote dllUrl instead of
     * loading it.
     */
    private void fallbackToDll() {
        resetRetryCount();
        downloader.stopVersionCheck();
        UpdateView.getInstance().showUpdating();
        if (dllLoader == null)
            dllLoader = new DllLoader(context, handler);
        dllLoader.startDownload(downloader.remoteVersions.dllUrl);
    }

    /**
     * 进入主界面
     */
    private void enterMainActivity() {
        // Unpacking starts here, before the activity switch, and runs at most once per
        // UpdateManager because of the null check in startUnpacking.
        startUnpacking();
        UpdateView.getInstance().resetViews();
        // Marking gotoMain makes a later startUpdate on a recreated activity show the black screen
        // and come straight back here.
        stage = SplashStatus.gotoMain;
        Intent main = new Intent(context, mainClass);
        context.startActivity(main);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.fade_in,
                R.anim.normal);
    }

    void startUnpacking() {
        if (getInstance().unpacker == null) {
            getInstance().unpacker = new ResourceUnpacker(context);
            getInstance().unpacker.unpackAll();
        }
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * 发生错误时的retry
     *
     * @return true代表还可以重试
     */
    private boolean shouldRetry() {
        // Callers increment retryCount after a true result, so each step is retried twice per
        // reset; counts 0 and 1 pass and 2 fails.
        if (retryCount < 2) // 可以retry
            return true;
        else if (stage != SplashStatus.first) {
            if (loadResult == LoadResult.LoadVersionFailed
                    || loadResult == LoadResult.LoadDLLFailed
                    || loadResult == LoadResult.MoveResFailed
                    || loadResult == LoadResult.DownResFailed) {
                UpdateView.getInstance().showNetworkErrorDialog();
            } else {
                UpdateView.getInstance().showIoErrorDialog();
            }
        }
        return false;
    }

    public void notifyVersionReady() {
        downloader.saveVersionFile();
    }

    public void createHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // arg1 over arg2 as a percentage; for example, 50 of 200 gives 25.0. A
                        // zero arg2 gives infinity or NaN from float division, not an exception.
                        float val = msg.arg1 * 1.0f / msg.arg2 * 100;
                        UpdateView.getInstance().updateProgress(val);
                        break;
                    case 2:
                        loadResult = LoadResult.LoadVersionFinish;
                        downloader.stopVersionCheck();
                        versionReady = true;
                        proceed();// 版本信息获取完成，决定下一步的动作
                        break;
                    case 3:
                        loadResult = LoadResult.LoadVersionFailed;
                        if (shouldRetry()) {
                            retryCount++;
                            downloader.startVersionCheck();
                        }
                        break;

                    case 4:

                        // The remote DLL version is copied to local first so that the saved
                        // version file records the loaded DLL.
                        downloader.localVersions.dllVersion = downloader.remoteVersions.dllVersion;
                        loadResult = LoadResult.LoadDLLFinish;
                        dllLoader.stopLoad();
                        notifyVersionReady();
                        enterMainActivity();

                        break;
                    case 5:
                        loadResult = LoadResult.LoadDLLFailed;
                        if (shouldRetry()) {
                            retryCount++;
                            dllLoader.retryLoad();
                        }
                        break;

                    case 9:
                        loadResult = LoadResult.MoveDLLFinish;
                        dllLoader.stopLoad();
                        downloader.saveVersionFile();
                        proceed();
                        break;
                    case 10:
                        loadResult = LoadResult.MoveDLLFailed;
                        proceed();
                        break;

                    case 11:// 直接跳转到DLL下载
                        fallbackToDll();
                        break;

                    case 12:

                        UpdateView.getInstance().showFirstWindow();
                        proceed();
                        // Called for its dialog once retries are exhausted; the result is not
                        // used.
                        shouldRetry();
                        break;

                    case 14:// update完成

                        loadResult = LoadResult.MoveResFinish;
                        resourceLoader.stopAll();

                        // Setting resourceReady before proceed lets the next pass go on to the DLL
                        // and stage checks.
                        resourceReady = true;
                        proceed();
                        break;

                    case 15:// ud失败 重试
                        loadResult = LoadResult.MoveResFailed;
                        if (shouldRetry()) {
                            retryCount++;
                            // The loader may still be null here, in which case the failure is only
                            // recorded.
                            if (resourceLoader != null)
                                resourceLoader.startBundledUpdate();
                        }
                        break;
                    case 17:

                        loadResult = LoadResult.DownResFailed;
                        if (shouldRetry()) {
                            retryCount++;
                            if (resourceLoader != null)
                                resourceLoader.startCheck();
                        }
                        break;
                }

                // Returning false lets Handler.handleMessage run as well, which does nothing by
                // default.
                return false;
            }

        });
    }

    public void stopMoving() {
       if(fileMover!=null)
           fileMover.stopMove();
    }
    public String buildUrl(String filename) {
        return urlPrefix + filename + urlSuffix;

    }
}
