package com.EvsaRa.flashalerts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * The list of ContactListforCall for the launchable installed apps: unticking an app stores its
 * package name with itself as value, which NotificationService looks up.
 */
public class InstalledApps extends ContactListforCall {
	public InstalledApps() {
		prefix = "";
	}

	@Override
	void loadRows() {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			labels.add(info.loadLabel(pm).toString());
			values.add(info.activityInfo.packageName);
		}
	}
}
