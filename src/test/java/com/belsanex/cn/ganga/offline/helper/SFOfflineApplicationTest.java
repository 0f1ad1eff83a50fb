/*
 * Tests what SFOfflineApplication does while attaching and creating, against a fake base context.
 * The test controls that context's subscriber id, assets and class loader. The recording loader
 * shows which classes the app asks for, and so tells whether the protected jar path was taken.
 */
package com.belsanex.cn.ganga.offline.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.unicom.dcLoader.Utils;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFOfflineApplicationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Names requested from the recording loader, in order; the test clears them by hand between
	 * attaches.
	 */
	private final List<String> loaded = new ArrayList<String>();

	/** Attaches a base context with the given subscriber and assets (the protected jar or none). */
	private SFOfflineApplication attach(String subscriberId, boolean jar) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
		AssetManager assets = new AssetManager();
		if (jar) {
			File apk = tmp.newFile();
			// A one-entry zip holding a one-byte asset is enough for the asset to exist at that
			// path.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				zip.putNextEntry(new ZipEntry("assets/mmbilling.3.1.8.jar.protected.jar"));
				zip.write(1);
			}
			assets.addAssetPath(apk.getPath());
		}
		// An empty class path means every class comes from the test's own loader; the override
		// only records the names.
		PathClassLoader loader = new PathClassLoader("", getClass().getClassLoader()) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				loaded.add(name);
				return super.loadClass(name);
			}
		};
		SFOfflineApplication sf = new SFOfflineApplication();
		sf.attachBaseContext(new ContextWrapper(app) {
			public ClassLoader getClassLoader() { return loader; }
			public AssetManager getAssets() { return assets; }
		});
		return sf;
	}

	@Test
	public void onCreateStartsTheUnicomSdkWithoutTheMissingLibrary() throws Exception {
		// With subscriber 460011234567890 and no jar, onCreate must still start the Unicom Utils.
		attach("460011234567890", false).onCreate();
		assertTrue(Utils.getInstances().isInit());
	}

	@Test
	public void protectedJarIsInstalledOnlyWhenShippedForCmccSubscribers() throws Exception {
		// DexHelper is loaded only for subscriber 460071234567890 with the jar shipped. The same
		// jar with 460011234567890, or 460001234567890 with no jar, loads nothing.
		attach("460071234567890", true);
		assertEquals(Arrays.asList("com.secneo.sdkp.DexHelper"), loaded);
		loaded.clear();
		attach("460011234567890", true);
		attach("460001234567890", false);
		assertEquals(Collections.emptyList(), loaded);
	}
}
