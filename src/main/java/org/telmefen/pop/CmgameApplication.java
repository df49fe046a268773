/*
 * Application entry that loads native libraries and initialises Huawei HMS before any activity
 * starts. onCreate delegates to dq_onCreate, which compares the package name with the current
 * process name from getProcessName to decide whether to run the guarded load.
 */
package org.telmefen.pop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.huawei.android.hms.agent.HMSAgent;

import java.util.Iterator;
import java.util.List;

public class CmgameApplication extends Application {

    public void onCreate() {
        super.onCreate();
        dq_onCreate(this);
    }

    private void dq_onCreate(Application app) {
        // 仅在主进程中加载
        if (getApplicationInfo().packageName
                .equals(getProcessName(this))) {
            try {
                // Runs only in the main process. Load failures are Errors such as
                // UnsatisfiedLinkError, not Exceptions, so this catch does not stop them.
                System.loadLibrary("");
            } catch (Exception e) {
            }
        }
        // Runs in every process, outside the main-process check.
        System.loadLibrary("");
        HMSAgent.init(this);

    }

    /**
     * Returns null when no running process matches this pid; equals then gives false and the
     * guarded load is skipped.
     */
    private String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();

            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == android.os.Process.myPid() && info.processName != null) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;

    }
}
