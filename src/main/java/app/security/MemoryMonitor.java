package app.security;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.util.List;

/** Memory figures in bytes: the system's (ActivityManager), a process's, and the heap room left. */
public class MemoryMonitor {
    private final ActivityManager am;

    public MemoryMonitor(Context context) {
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public int getMyPid() {
        return Process.myPid();
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    /** The process's total PSS; 0 when the system gives no figure. */
    public long getProcessMemory(int pid) {
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos == null || infos.length == 0 ? 0 : infos[0].getTotalPss() * 1024L;
    }

    public long getMemoryThreshold() {
        return memoryInfo().threshold;
    }

    public boolean isLowMemory() {
        return memoryInfo().lowMemory;
    }

    /** How much more the Java heap may grow before it reaches its limit. */
    public long getMemoryLimitResidue() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    /** 1 if process is one of apps (its package, or a "package:name" process of it), else 0. */
    public int checkProcess(String process, List<AppInfo> apps) {
        if (process == null || process.isEmpty()) return 0;
        for (AppInfo app : apps) {
            String pkg = app.getPackageName();
            if (process.equals(pkg) || process.startsWith(pkg + ":")) return 1;
        }
        return 0;
    }
}
