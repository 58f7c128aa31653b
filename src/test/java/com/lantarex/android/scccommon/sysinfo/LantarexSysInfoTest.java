package com.lantarex.android.scccommon.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import com.lantarex.android.util.StringCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LantarexSysInfoTest
{
	private static PackageInfo app(String name, String... permissions)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "1.0";
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	private static List<String> row(String rows, String packageName)
	{
		for (String row : StringCodec.decodeVector(rows))
		{
			Vector<String> cells = StringCodec.decodeVector(row);
			if (cells.get(1).equals(packageName))
				return cells;
		}
		throw new AssertionError(packageName + " not listed");
	}

	@Test
	public void installedAppsShowWhetherTheyStartAtBoot()
	{
		Application context = ApplicationProvider.getApplicationContext();
		shadowOf(context.getPackageManager()).installPackage(app("test.boot", "android.permission.RECEIVE_BOOT_COMPLETED"));
		shadowOf(context.getPackageManager()).installPackage(app("test.plain", "android.permission.INTERNET"));
		SysInfoProvider provider = new SysInfoProvider(context);
		assertTrue(SysInfoSerializer.serialize(provider.buildCategories(0)).length > 0);

		String apps = provider.getData("Applications.Installed Applications");
		assertEquals("Yes", row(apps, "test.boot").get(3).trim());
		assertEquals("", row(apps, "test.plain").get(3).trim());
	}
}
