/*
 * Stand-in for the device's Play-services advertising-id service (a device service, not rebuilt).
 * It answers the two binder calls that ALYAdvertisingIdClient makes: 1 returns the id, 2 returns
 * whether ad tracking is limited. Tests and the example register its binder with Robolectric for
 * the intent "com.google.android.gms.ads.identifier.service.START".
 */
package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Service {
    public static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** One id per device, made on first use. */
    private static final String DEVICE_AD_ID = UUID.randomUUID().toString();

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            if (code == 1) {
                reply.writeString(DEVICE_AD_ID);
            } else if (code == 2) {
                reply.writeInt(0);
            } else {
                return false;
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
