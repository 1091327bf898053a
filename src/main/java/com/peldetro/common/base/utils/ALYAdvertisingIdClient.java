/*
 * Reads the device advertising ID and limit-ad-tracking flag from the Google Play services
 * advertising-ID service over raw Binder calls. getAdvertisingIdInfo binds to the service.
 * AdvertisingConnection passes the IBinder from the binding callback to the waiting caller through
 * a one-slot queue, and AdvertisingInterface builds and reads the Parcels for each call. The
 * service is unbound once both values are read, and any failure along the way ends in an
 * IOException.
 */
package com.peldetro.common.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class ALYAdvertisingIdClient {
    /**
     * Interface token written at the head of every request Parcel, as Binder services expect.
     */
    private static String advertisingServiceDescriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Immutable holder for the two results of one lookup. It can be built only inside this
     * package.
     */
    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Must run off the main thread. getBinder blocks until onServiceConnected runs, and
        // Android delivers that callback on the main thread, so the wait could never end there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
            }

            try {
                AdvertisingConnection connection = new AdvertisingConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");

                // BIND_AUTO_CREATE starts the service if it is not running. A false return skips
                // straight to the IOException.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        // Blocks until the binding callback delivers the binder. There is no
                        // timeout, so it waits for the connection or for an interrupt.
                        AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                        return new AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true));
                    } catch (Throwable exception) {
                        throw exception;
                    } finally {
                        // Unbinds whether the reads succeed or throw, so the binding never
                        // outlives the call.
                        context.unbindService(connection);
                    }
                }
            } catch (Throwable e) {

            }

            // Reached when bindService returns false, or when anything above throws. The outer
            // catch swallows every Throwable, including the one rethrown by the inner catch, so
            // the original cause is lost.
            throw new IOException("Google Play connection failed");
        }
    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;

            try {
                data.writeInterfaceToken(ALYAdvertisingIdClient.advertisingServiceDescriptor);
                // readException rethrows any error the service reported before the string is read.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {

                data.writeInterfaceToken(ALYAdvertisingIdClient.advertisingServiceDescriptor);
                // The flag is sent as an int, 1 for true and 0 for false. Any non-zero reply int
                // means tracking is limited.
                data.writeInt(paramBoolean ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = reply.readInt() != 0;

            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;
        }
    }

    private static final class AdvertisingConnection implements ServiceConnection {
        boolean bindingStarted = false;
        /**
         * Capacity 1 holds the single binder handed from the callback to the caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public IBinder getBinder() throws InterruptedException {
            // Allows only one call per connection. A second call throws instead of waiting on an
            // empty queue.
            if (this.bindingStarted) {
                throw new IllegalStateException();
            } else {
                this.bindingStarted = true;
                return this.binderQueue.take();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The queue starts empty, so this first put does not block. If it is interrupted,
                // the binder is dropped.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
