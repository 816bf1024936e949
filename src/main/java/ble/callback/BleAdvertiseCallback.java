/*
 * Reports the outcome of a BLE advertising start request by printing a message to standard output.
 * Callbacks built with type 0 only print, while any other type also records the outcome in the
 * shared BleStatus.advertiseState.advertising flag, which both start methods write.
 */
package ble.callback;

import bluetooth.BleStatus;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

public final class BleAdvertiseCallback extends AdvertiseCallback {
    public final int callbackType;

    public BleAdvertiseCallback(int type) {
        super();
        this.callbackType = type;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        // Only non-zero types print the error code and clear the advertising flag; type 0 prints a
        // fixed message and leaves the shared state untouched.
        switch(this.callbackType) {
            case 0:
                super.onStartFailure(errorCode);
                System.out.printf("dev:发送失败！！\n");
                break;
            default:
                super.onStartFailure(errorCode);
                System.out.printf("dev:发送失败！！ %d \n", errorCode);
                BleStatus.advertiseState.advertising = false;
        }

    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        // Type 0 prints a success message; every other type skips printing and sets the shared
        // advertising flag to true.
        switch(this.callbackType) {
            case 0:
                super.onStartSuccess(settingsInEffect);
                System.out.printf("dev:发送成功！！\n");
                break;
            default:
                super.onStartSuccess(settingsInEffect);
                BleStatus.advertiseState.advertising = true;
        }

    }
}
