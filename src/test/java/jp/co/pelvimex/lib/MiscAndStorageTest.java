/*
 * Robolectric tests of the static device helpers and of the key/value store. Each test first sets
 * up UnisonActivity. The second test shows that once the activity is destroyed the store reads ""
 * and writes no longer reach its file.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.javascript.UnisonActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MiscAndStorageTest {
	@Test
	public void theGameReadsTheDeviceAndActsOnIt() {
		UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
		// The locale is changed after setup and still shows up, so the language is read on each
		// call, in the form language_COUNTRY.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("ja_JP", FWMisc.staticGetLanguage());
		assertEquals(Build.VERSION.RELEASE, FWMisc.staticGetOSVersion());
		assertEquals(Build.MODEL, FWMisc.staticGetDeviceName());
		// Two calls differ, so each call makes a new id.
		assertNotEquals(FWMisc.staticGetUUID(), FWMisc.staticGetUUID());
		// ANDROID_ID is written after setup and read back unchanged, so the UDID is looked up on
		// each call.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		assertEquals("device-1", FWMisc.staticGetUDID());
		assertEquals("1.0", FWMisc.staticGetBundleVersion());

		// An empty clipboard reads as "", not null.
		assertEquals("", FWMisc.staticGetTextClipboard());
		FWMisc.staticSetTextClipboard("abc");
		// The main looper is drained before reading, so the test expects the write to land only
		// after queued main-thread work runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abc", FWMisc.staticGetTextClipboard());

		// The browser and the mailer each start one activity, read back here in the order they
		// were started.
		FWMisc.staticOpenBrowser("https://localhost/x");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://localhost/x", browser.getDataString());
		FWMisc.staticOpenMailer("a@localhost", "subject", "text");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@localhost", mail.getDataString());
		assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storageReplacesAKeyAndKeepsTheOthers() throws Exception {
		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class).setup();
		// k1 is written twice: the later value replaces it, and k2 stays as it was.
		PermanentStorage.staticSetStringForKey("v1", "k1");
		PermanentStorage.staticSetStringForKey("v2", "k2");
		PermanentStorage.staticSetStringForKey("v3", "k1");
		assertEquals("v3", PermanentStorage.staticGetStringForKey("k1"));
		assertEquals("v2", PermanentStorage.staticGetStringForKey("k2"));
		// A key never written reads as "".
		assertEquals("", PermanentStorage.staticGetStringForKey("unknown"));
		// A value holding a newline comes back whole. k2 is rewritten with the same value to check
		// that a repeated write keeps the other keys.
		PermanentStorage.staticSetStringForKey("line1\nline2", "k3");
		PermanentStorage.staticSetStringForKey("v2", "k2");
		assertEquals("line1\nline2", PermanentStorage.staticGetStringForKey("k3"));
		// On disk each entry appears as "(|key:value|)" in unison/unison.bin under external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "unison/unison.bin");
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(stored, stored.contains("(|k1:v3|)") && stored.contains("(|k2:v2|)"));

		// After destroy the write of v4 is dropped, the read gives "", and the file still holds
		// v3.
		controller.pause().stop().destroy();
		PermanentStorage.staticSetStringForKey("v4", "k1");
		assertEquals("", PermanentStorage.staticGetStringForKey("k1"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("(|k1:v3|)"));
	}
}
