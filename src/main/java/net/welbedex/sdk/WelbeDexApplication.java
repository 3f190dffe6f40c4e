/*
 * Sets up Bugly crash reporting at application start. Only the main process, or one whose name
 * can't be read, is marked as the uploading process; the name comes from the kernel's cmdline
 * entry for the current pid.
 */
package net.welbedex.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class WelbeDexApplication extends Application {

	/**
	 * 从内核获取当前进程的名字
	 * 
	 * @param pid
	 *            当前进程id
	 * @return 进程名
	 */
	private static String readProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			// cmdline ends in NUL bytes, and trim drops leading and trailing characters at or
			// below space, so they are stripped.
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

		// Reached only after an exception, so a failed read yields null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();

		// 获取当前包名
		String packageName = context.getPackageName();
		// 获取当前进程名
		String processName = readProcessName(android.os.Process.myPid());

		// 设置是否为上报进程
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Example: in package "a.b", process "a.b" uploads and "a.b:push" does not.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));

		// 初始化Bugly
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
	}
}
