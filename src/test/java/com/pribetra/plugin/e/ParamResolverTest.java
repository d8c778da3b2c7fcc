/*
 * Tests ParamResolver.resolve. It returns the device id when phone state can be read and keeps the
 * first value it finds. It falls back to ANDROID_ID when the permission is missing, and throws
 * PaymentException when neither source has a value.
 */
package com.pribetra.plugin.e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pribetra.plugin.b.PaymentException;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamResolverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearCache() throws Exception {
        // The resolved value lives in a private static field that outlasts a single test, so
        // reflection clears it before each test.
        Field cached = ParamResolver.class.getDeclaredField("cachedValue");
        cached.setAccessible(true);
        cached.set(null, null);
        // Both sources are given values, so each test controls which one fails.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    private void denyPhoneState() {
        // Robolectric grants the app every permission its manifest asks for: ask for none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[0];
    }

    @Test
    public void deviceIdFirstAndCached() throws Exception {
        assertEquals("860000000000001", ParamResolver.resolve(app, false));
        // A new device id is ignored after the first resolve, which shows the cached value is
        // reused.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        assertEquals("860000000000001", ParamResolver.resolve(app, false));
    }

    @Test
    public void androidIdWithoutPhonePermission() throws Exception {
        denyPhoneState();
        // Without READ_PHONE_STATE the device-id source fails, and the resolver moves on to
        // ANDROID_ID.
        assertEquals("a1b2c3d4", ParamResolver.resolve(app, false));
    }

    @Test(expected = PaymentException.class)
    public void noSourceThrows() throws Exception {
        denyPhoneState();
        // Clearing ANDROID_ID as well leaves no source, so resolve must throw.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        ParamResolver.resolve(app, false);
    }
}
