/*
 * Reads one device identifier from each source. Each constant turns a missing value or a denied
 * permission into PaymentException, so the caller can try the next source. DEVICE_ID uses the
 * telephony service and needs READ_PHONE_STATE; ANDROID_ID reads the secure setting.
 */
package com.pribetra.plugin.e;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pribetra.plugin.b.PaymentException;

/** 参数的来源，按顺序尝试 */
public enum ParamSource {
    DEVICE_ID {
        @Override
        String read(Context context) throws PaymentException {
            try {
                // The permission is checked before getDeviceId. Any SecurityException from the
                // check or from the call becomes PaymentException, so the caller sees one failure
                // type for both.
                ParamResolver.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // An empty device id counts as absent, just like null.
                return valueOrThrow(manager.getDeviceId());
            } catch (SecurityException e) {
                throw new PaymentException();
            }
        }
    },
    ANDROID_ID {
        @Override
        String read(Context context) throws PaymentException {
            // No permission is needed here, so this source can still answer when the phone-state
            // permission is missing.
            return valueOrThrow(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    };

    /** @throws PaymentException 来源没有值或缺少权限 */
    abstract String read(Context context) throws PaymentException;

    /**
     * Rejects both null and "" so callers never get an empty identifier.
     */
    private static String valueOrThrow(String value) throws PaymentException {
        if (value == null || value.length() == 0) {
            throw new PaymentException();
        }
        return value;
    }
}
