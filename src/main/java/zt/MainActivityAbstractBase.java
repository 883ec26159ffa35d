/*
 * Serves as the base Unity activity that connects the game to Android: Unity calls its public
 * methods to read device, memory, push, update and asset state, and it answers through
 * sendCallback, which sends UnityPlayer messages to the callback object named by
 * CALLBACK_GAMEOBJECT_NAME, using one of the CALLBACK_* method names. onCreate runs in a fixed
 * order: push setup when the channel allows it, then initSystem, then the subclass hook
 * initOnCreate, then the emulator check, whose result goes straight back to Unity. initSystem
 * registers the battery receiver and creates the MemoryMonitor. Subclasses supply login, logout,
 * pay and the related actions. The battery fields, tm, Pid and memoryUtility are shared state
 * filled in by initSystem and the receiver; later getters fall back to defaults when that setup
 * failed.
 */
package zt;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.security.AppInfo;
import app.security.AppMetaReader;
import app.security.AssetCopier;
import app.security.DeviceInfo;
import app.security.EmulatorDetector;
import app.security.MemoryMonitor;
import app.security.PermissionHelper;
import app.update.AppConstants;
import app.update.FileMover;
import app.update.UpdateManager;

/**
 * 接口基类
 *
*/
@SuppressWarnings("unused")
public abstract class MainActivityAbstractBase extends UnityPlayerActivity
{

	/** 打印log扫码标示 */
	public static String TAG_LOG = "LYZT-LOG";
	
	/** 回调给unity 的Object*/
	public static String CALLBACK_GAMEOBJECT_NAME = "(AndroidSDKCallback)";
	
	/** 初始化回调 */
	public static String CALLBACK_INIT = "OnInitSuc";
	
	/** 登录回调 */
	public static String CALLBACK_LOGIN = "OnAndroidLoginSuccess";
	
	/** 注册回调*/
	public static String CALLBACK_REGISTER ="OnAndroidRegisterSuccess";
	
	/** 注销回调 */
	public static String CALLBACK_LOGOUT = "OnLogoutAccount";
	
	/** 支付回调 */
	public static String CALLBACK_PAY = "OnPaySuc";
	
	/** 打开退出界面回调回调 */
	public static String CALLBACK_OPENQUITWND = "QuitGame";
	
	/** sdk 通知游戏创建角色回调 */
	public static String CALLBACK_CREATEROLE = "OnSDKCreateRole";
	
	/** 提示防沉迷类型 */
	public static String CALLBACK_OVER18FLAG = "AntiAddictionVerify";
	
	/** 安装包资源总大小 */
	public static String CALLBACK_TOTALSIZE = "GetFileTotalSize";
	
	/** 绑定手机回调 */
	public static String CALLBACK_BINDPHONE = "BindPhone";
	
	/** 下载包 进度回调 */
	public static String CALLBACK_DOWNLOADING = "DownLoading";

	/** 移动资源 进度回调 */
	public static String CALLBACK_MOVING = "OnMovingFile";

	/** 移动资源成功 回调 */
	public static String CALLBACK_MOVESUCCESS = "CopyFileComplete";
	
	/** 判断虚拟机环境 */
	public static String CALLBACK_CHECKVIRTUAL = "CheckIsVirtual";
	
	/** 电池电量 回调 */
	public static String CALLBACK_BATTERY = "ACTION_BATTERY_CHANGED";

	/**
	 * Cached in initSystem; getDeviceId_2 looks the service up again if this is still null.
	 */
	TelephonyManager tm;

	/**
	 * Process id taken from MemoryMonitor in initSystem and passed to getProcessMemory by
	 * GetProcessMemoryInfo; it stays 0 if initSystem threw before reaching it.
	 */
	public int Pid;

	/**
	 * Null when initSystem failed before creating it; every memory getter then returns 0 or false,
	 * and CheckProgress returns 0.
	 */
	MemoryMonitor memoryUtility;
	
	/**
	 * Raw battery level from the last battery broadcast; -1 means no broadcast has arrived yet,
	 * and getBattery returns that -1 unchanged. intScale is the matching maximum, so the
	 * percentage is intLevel * 100 / intScale; for example, 45 of 100 gives 45%.
	 */
	int intLevel = -1;
	int intScale;
	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver fires once right after
	 * registration with the current state and then on each change. Each time it forwards
	 * {"intLevel":..,"intScale":..} to Unity under CALLBACK_BATTERY.
	 */
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The defaults 0 and 100 keep the pair usable when an extra is missing.
				intLevel = intent.getIntExtra("level", 0);
				intScale = intent.getIntExtra("scale",100);
				
				JSONObject json = new JSONObject();
				try {
					json.put("intLevel", intLevel);
					json.put("intScale", intScale);
					sendCallback(CALLBACK_BATTERY,json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Push setup runs first, and only when the CHANNELID meta-data is not 5.
		if (IsCanInitPush())
		{
			initPush();
		}
		initSystem();
		initOnCreate(savedInstanceState);
		// The emulator flag is sent to Unity on every creation, after the subclass hook has run.
		checkIsVirtual();
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in initSystem; the receiver is an inner class that
		// holds this activity.
		unregisterReceiver(mBatInfoReveiver);
		super.onDestroy();
	}
	
	/**
	 * 初始化oncreate
	 * @param savedInstanceState
	 */
	public abstract void initOnCreate(Bundle savedInstanceState);
	
	// =============================     c->java      ===========================>>>>>>>>>>>>>>>>>
	/** 登陆*/
	public abstract void login();
	/** 带登录参数的登录*/
	public abstract void login(String message);
	/** 切换账号*/
	public abstract void changeAccount();
	/** 游戏注销*/
	public abstract void logout();
	/** 注销账号*/
	public abstract void logoutAccount();
	/** 支付*/
	public abstract void pay(String message);
	/** 提交用户额外信息*/
	public abstract void submitExtendData(String message);
	/** 设置浮动窗口显示或隐藏*/
	public abstract void setFloatWindowState(boolean state);
	
	/** 判断是否可以初始化个推（渠道号为5时不初始化） */
	public boolean IsCanInitPush()
	{
		// Reads the integer meta-data CHANNELID through AppMetaReader; any result other than 5
		// allows push.
		return AppMetaReader.getMetaDataInt(this,"CHANNELID")!=5;
	}
	
	/**
	 * 初始化个推
	 *
	 */
	public void initPush()
	{
		/**
		 * 初始化个推
		 */
		PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
		// Registers the service that receives push message intents; both calls pass the
		// application context rather than the activity.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),PushIntentService.class);
	}
	
	/**
	 * 初始化系统状态
	 *
	 */
	public void initSystem()
	{
		// Any exception here is swallowed, and the steps after the failing one are skipped,
		// leaving tm, memoryUtility or Pid at their defaults.
		try {
			//设置常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Electricity
			registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Also reapplied on every focus gain in onWindowFocusChanged.
			SetFullScreen();
			//memory
			memoryUtility = new MemoryMonitor(this);
			Pid = memoryUtility.getMyPid();

		} catch (Exception e) {
		}
	}
	
	// =============================     c->java      ===========================<<<<<<<<<<<<<<<<<
	
	
	// =============================     java->c      ===========================>>>>>>>>>>>>>>>>>
	/** 发送初始化回调 */
	public void sendInitCallback(String result)
	{
		sendCallback(CALLBACK_INIT, result);
	}
	/** 发送登录回调 */
	public void sendLoginCallback(String result)
	{
		sendCallback(CALLBACK_LOGIN, result);
	}
	/** 发送注册回调 */
	public void sendRegisterCallback(String result)
	{
		sendCallback(CALLBACK_REGISTER, result);
	}
	/** 发送支付回调 */
	public void sendPayCallback(String result)
	{
		sendCallback(CALLBACK_PAY, result);
	}
	/** 发送注销回调 */
	public void sendLogoutCallback(String result)
	{
		sendCallback(CALLBACK_LOGOUT, result);
	}
	/** sdk 通知游戏方创建角色*/
	public void sendOnCreateRoleCallback(String result)
	{
		sendCallback(CALLBACK_CREATEROLE, result);
	}
	
	/** 发送提示防沉迷弹窗*/
	public void sendOnOver18Flag(int result)
	{
		// The int is sent as its decimal text; for example, 1 becomes "1".
		sendCallback(CALLBACK_OVER18FLAG, result + "");
	}
	
	/** 发送退出回调 */
	public void sendOpenQuitWndCallback(String result)
	{
		sendCallback(CALLBACK_OPENQUITWND,result);
	}
	

	
	/**
	 * 回调接口
	 */
	public void sendCallback(String m, String v)
	{
		try {
			// UnitySendMessage is given an empty string instead of null.
			if(v == null)
				v = "";
			UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, m, v);
		} catch (Exception e) {
			// Failures are only logged, and the caller is not told the message was lost.
			Log.d(TAG_LOG , "sendCallback "+m +" error : " + v);	
		}
	}
	
	/** 登录回调 */
	public void onLoginSuccessCallBack(String userid,String token,String type,String time,String ext,String code) {
		// Builds the login payload. userid and Token are put directly, while type, time, ext and
		// Code are added only when non-null. Android's JSONObject.put removes the key when the
		// value is null. Token and Code are capitalized keys.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userid);
			json.put("Token", token);
			
			if(type!=null)
			{
				json.put("type", type);
			}

			if(time!=null)
			{
				json.put("time", time);
			}

			if(ext!=null)
			{
				json.put("ext", ext);
			}
			
			if(code!=null)
			{
				json.put("Code", code);
			}
			
		} catch (Exception e) {
		}
		// Sent even when building the JSON threw, carrying whatever keys were added before the
		// failure.
		sendCallback(CALLBACK_LOGIN, json.toString());
	}
	
	
	/**
	 * 检查app进程信息
	 * [判断进程名称是否有效]
	 * @param process
	 * @return
	 */
	public int CheckProgress(String process) {
		
		// Collects non-system apps that have an icon and hands that list, with the process name,
		// to MemoryMonitor.checkProcess, whose int result is returned as is.
		InstalledAppScanner installedAppScanner = new InstalledAppScanner();
		PackageManager pm = getPackageManager();
		List<AppInfo> sAppInfos = installedAppScanner.scanUserApps(pm);

		if (memoryUtility != null) {
			return memoryUtility.checkProcess(process, sAppInfos);
		}
		
		// 0 is returned when initSystem never created the monitor.
		return 0;
	}

	/**
	 * 获取当前apk的版本号
	 * @return tag
	 */
	public String getCurAPKVersion()
	{
		return AppConstants.apkVersion;
	}

	/**
	 *  获取当前包名
	 * @return 包名
	 */
	public String getApplicationName()
	{
		return getPackageName();
	}

	/**
	 * 获取默认包名
	 * @return 包名
	 */
	public String getDefaultPackageName()
	{
		return AppConstants.packageName;
	}


	/**
	 * 获取手机的android id
	 * @return id
	 */
	public String getAndroidID()
	{
		return AppMetaReader.getAndroidId(this);
	}

	/**
	 * 获取服务器的配置数据
	 * @return 配置数据
	 */
	public String GetServerConfigData()
	{
		return AppConstants.versionJson;
	}

	/**
	 * 检查资源版本
	 * @return 版本
	 */
	public String CheckAssestVersion()
	{
		// Returns "1" when an unpacker exists and reports no unpack needed; it returns "-1" both
		// when unpacking is still needed and when there is no unpacker.
		return  UpdateManager.getInstance().unpacker != null?(!UpdateManager.getInstance().unpacker.needsUnpack()?"1":"-1") :"-1";
	}

	/**
	 * 检查是否解压完成
	 * @return
	 */
	public int CheckAssestUnZiping()
	{
		// Current unpack index from the unpacker, or -1 when UpdateManager holds none.
		return UpdateManager.getInstance().unpacker != null?UpdateManager.getInstance().unpacker.getCurrentIndex():-1;
	}
	

	/** 获取电池电量
	 * @return
	 */
	public int getBattery()
	{
		// Raw level, not a percentage; see intScale.
		return intLevel;
	}
	
	/** 获取版本号*/
	public String getVersionCode()
	{
		// Returns the same value as getCurAPKVersion.
		return  AppConstants.apkVersion;
	}
	
	/** 获取数据版本号*/
	public int getVoiceVersion()
	{
		return AppConstants.voiceVersion;
	}

	/**
	 * 在主线程处理更新点击
	 * @param hash 传给更新处理的内容
	 */
	public void onUpdateClick(String type,String hash)
	{
		//主线程
		Handler mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				FileMover fm = new FileMover(MainActivityAbstractBase.this);
				// msg.obj holds the hash passed to onUpdateClick.
				fm.move(msg.obj.toString());
				super.handleMessage(msg);
			}
		};
		// A new Handler on the main looper is created for each call, so FileMover.move runs on the
		// main thread with the hash string, whatever thread Unity called from.
		Message msg = new Message();
		msg.obj= hash;
		mHandler.sendMessage(msg);

	}

	/**
	 * 资源文件拷贝
	 * @param
	 */
	public void copyFile(String json)
	{
		try {
			// Expects {"SourcePath":..,"TargetPath":..}; bad JSON or a missing key throws
			// JSONException, which is swallowed, so Unity gets no callback at all.
			JSONObject jb = new JSONObject(json);

			final String path = jb.getString("SourcePath");
			final String targetPath = jb.getString("TargetPath");

			// The copy runs asynchronously. The listener reports to Unity under
			// CALLBACK_MOVESUCCESS, sending the size of TargetPath on success and "0" on failure.
			AssetCopier.getInstance(this).copyAssetsAsync(path , targetPath)
			.setCopyListener(new AssetCopier.CopyListener() {
				@Override
				public void onSuccess() {
					// targetPath is final so the anonymous listener can capture it.
					long filesize = GetFileSize(targetPath);
					UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_MOVESUCCESS, String.valueOf(filesize));
				}
				@Override
				public void onFailure(String errorMessage) {
					UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_MOVESUCCESS, "0");
				}
			});

		} catch (JSONException e) {
		}
	}

	/**
	 * 获取资源文件尺寸
	 * @param
	 */
	public long GetFileSize(String path)
	{
		long size = 0;
		// Returns 0 when the path does not exist or cannot be opened.
		File file = new File(path);

	    if(file.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                // The size comes from FileInputStream.available on a freshly opened stream.
                size = fis.available();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		return size;
	}


    /**
	 * 粘贴板拷贝
	 *
	 * @param text 内容
	 */
	public void copyTextToClipboard(String text) {
		try {
			  AppMetaReader.copyToClipboard(this, text);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取资源文件进度
	 * @param
	 */
    public void SendPercentCallback(float percent)
    {
		// The percent is sent as float text; for example, 0.5f becomes "0.5".
		sendCallback(CALLBACK_MOVING, String.valueOf(percent));
    }

	/**
	 * 下载资源文件进度
	 * @param
	 */
	public void DownLoadingAPK(float percent)
	{
		sendCallback(CALLBACK_DOWNLOADING, String.valueOf(percent));
	}

	/**
	 * 获得推送id
	 *
	 * @return
	 */
	public String getPushClientid() {
		try {
			// Falls back to an empty string when the push SDK throws.
			return PushManager.getInstance().getClientid(this);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 开启推送
	 */
	public void turnOnPush() 
	{
		try 
		{
			PushManager.getInstance().turnOnPush(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭推送
	 */
	public void turnOffPush() 
	{
		try 
		{
			PushManager.getInstance().turnOffPush(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean setPushTags(String json) {
		try {
			// Null or empty input returns false without calling the SDK.
			if(json==null ||json.isEmpty() ) return false;
			
			 // Tags are separated by semicolons; for example, "vip;level10" gives two tags. Empty
			 // segments between adjacent semicolons are kept, while String.split drops trailing
			 // empty ones.
			 String[] tagsstring = json.split(";");
			 Tag[] tags = new Tag[tagsstring.length];
			 for (int j = 0 ; j < tagsstring.length;j++ )
			 {
				 String tagItem = tagsstring[j];
				 Tag t = new Tag();
				 t.setName(tagItem);
				 tags[j] = t;
			 }
			// The current time in milliseconds serves as the serial number for this request.
			int result = PushManager.getInstance().setTag(this, tags, System.currentTimeMillis() + "");
			// 个推 setTag 返回码
			switch (result) 
			{
				// Only result 0 means success; every other code is logged and falls through to
				// return false.
				case 0:
					return true;
				case 20001:
					Log.e("SetPush", "设置标签失败, tag数量过多");
					break;
				case 20002:
					Log.e("SetPush", "设置标签失败, 频率过快, 两次间隔应大于1s");
					break;
				case 20003:
					Log.e("SetPush", "设置标签失败, 标签重复");
					break;
				case 20004:
					Log.e("SetPush", "设置标签失败, 服务未初始化成功");
					break;
				case 20005:
					Log.e("SetPush", "设置标签失败, 未知异常");
					break;
				case 20006:
					Log.e("SetPush", "设置标签失败, tag 为空");
					break;
				case 20008:
					Log.e("SetPush", "还未登陆成功");
					break;
				case 20009:
					Log.e("SetPush", "该应用已经在黑名单中,请联系售后\u2f40持!");
					break;
				case 20010:
					Log.e("SetPush", "已存 tag 超过限制");
					break;
				default:
					Log.e("SetPush", "设置标签失败,未知异常");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 推送开启状态
	 * @return
	 */
	public boolean getPushTurnedOnState() 
	{
		try 
		{
			// Reports false when the SDK throws.
			return PushManager.getInstance().isPushTurnedOn(this);
		} catch (Exception e) 
		{
		}
		return false;
	}
	
	/**
	 * 重启游戏
	 * 
	 * @param message
	 *            客户端定义的消息内容
	 */
	public void restartApplication(String message) 
	{
		// Starts the package's launch activity with CLEAR_TOP, which removes activities above an
		// existing instance; the process itself keeps running.
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	/**
	 * 关闭游戏
	 */
	public void finishGame() 
	{
		try 
		{
			// Ends the whole process immediately, so no onDestroy or receiver cleanup runs.
			System.exit(0);
		} catch (Exception e) 
		{
		}
	}

	/**
	 * Schedules the launch intent through AlarmManager for the current time, then finishes and
	 * kills this process, so the alarm starts the app again in a new process.
	 */
	public void restartUnity() 
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, 0);  
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
		mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
		finish();
		
	    // After the kill, static fields start fresh when the alarm relaunches the app.
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// =============================     java->c      ===========================<<<<<<<<<<<<<<<<<
	

	
	/**
	 * 获取手机的id
	 * @return 手机id
	 */
	public String getDeviceId_2()
	{
		String deviceid = "";
		
		try {
			 // Looks the service up again when initSystem failed before setting tm.
			 if(tm == null)
		        {
		        	tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		        }
			 
				 // Without READ_PHONE_STATE the empty string is returned and the telephony API is
				 // not called.
				 if(!PermissionHelper.hasPermissions(this, new String[]{
						 Manifest.permission.READ_PHONE_STATE
				 })) return deviceid;
			 
			    // getImei exists from API 26; older releases use getDeviceId.
			    if (Build.VERSION.SDK_INT >= 26)
			    {
			        deviceid= tm.getImei();
			    }
			    else
			    {
			    	deviceid= tm.getDeviceId();
			    }
			return deviceid;

		} catch (Exception e) {
		}
		
		// Reached only when an exception was thrown, returning the empty string.
		return deviceid;
	}
	
	
	
	/**
	 * 获取系统信息
	 */
	public String getSystemLanguage()
	{
		return DeviceInfo.getSystemLanguage();
	}
	
	/**
	 * 获取手机系统版本
	 */
	public String getSystemVersion()
	{
		return DeviceInfo.getSystemVersion();
	}
	
	/**
	 * 获取手机型号
	 */
	public String getSystemModel()
	{
		return DeviceInfo.getSystemModel();
	}
	
	/**
	 * 获取手机品牌
	 */
	public String getDeviceBrand()
	{
		return DeviceInfo.getDeviceBrand();
	}
	
	
	/**
	 * 获取系统可用内存
	 */
	public long SystemAvaialbeMemorySize()
	{
		// These memory getters return 0, or false for isLowMemory, when the monitor was never
		// created.
		if(memoryUtility == null) return 0;
		return memoryUtility.getAvailableMemory();
	}
	
	/**
	 * 获取当前进程内存
	 */
	public long GetProcessMemoryInfo()
	{
		if(memoryUtility == null) return 0;
		// Uses the pid taken at startup.
		return memoryUtility.getProcessMemory(Pid);
	}
	
	/**
	 * 获取内存上限
	 */
	public long getMemoryThreshold()
	{
		if(memoryUtility == null) return 0;
		return memoryUtility.getMemoryThreshold();
	}
	
	/**
	 * 是否为低内存
	 */
	public boolean isLowMemory()
	{
		if(memoryUtility == null) return false;
		return memoryUtility.isLowMemory();
	}
	
	/**
	 * 获取内存可用余量
	 */
	public long getMemoryLimitResidue()
	{
		if(memoryUtility == null) return 0;
		return memoryUtility.getMemoryLimitResidue();
	}
	
	/**
	 * 获取渠道号
	 */
	public int getChannelId()
	{
		return AppConstants.channelId;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus, for example after a dialog or when returning from another app, restores
		// the immersive full screen.
		if (hasFocus) {
			SetFullScreen();
		}
	}
	
	
	/**
	 * 全屏显示
	 */
	public void SetFullScreen()
	{
		try {
			View mDecorView = getWindow().getDecorView();

			  // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing the hide
			  // flags. The LAYOUT_ flags lay out content as if the bars were hidden, so the
			  // content does not jump when they appear.
			  mDecorView.setSystemUiVisibility(
	                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);		
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * 检测是否为模拟器
	 */
	public void checkIsVirtual()
	{
		EmulatorDetector ed = new EmulatorDetector();
		// Sends "1" for an emulator and "0" otherwise.
		if(ed.isEmulator(this))
		{
			sendCallback(CALLBACK_CHECKVIRTUAL, "1");
			Log.i(TAG_LOG, "使用模拟器");
		}
		else
		{
			sendCallback(CALLBACK_CHECKVIRTUAL, "0");
			Log.i(TAG_LOG, "使用真机");
		}
	}
	
	
	
	/**
	 *  安装的应用
	 *
	 */
	public class InstalledAppScanner {

		public List<AppInfo> installedApps = null;

		/**
		 * Returns AppInfo entries holding only the package name, for apps without FLAG_SYSTEM
		 * whose loadIcon returns non-null. Any exception stops the scan and returns the apps found
		 * so far.
		 */
		public List<AppInfo> scanUserApps(PackageManager appPm) {
			List<AppInfo> userApps = new ArrayList<AppInfo>();

			try {
				List<PackageInfo> packs = appPm.getInstalledPackages(0);
				for (int i = 0; i < packs.size(); i++) {
					PackageInfo p = packs.get(i);

					// A clear FLAG_SYSTEM bit marks a user-installed app; updated system apps
					// still carry the flag and are left out.
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						AppInfo newInfo = new AppInfo();
						newInfo.setPackageName(p.packageName);
						Drawable icon = p.applicationInfo.loadIcon(appPm);
						if (icon != null) {
							userApps.add(newInfo);
						}
					}
				}
			} catch (Exception e) {
				Log.e("unity", "===============获取应用包信息失败");
			}

			return userApps;
		}
	}
}
