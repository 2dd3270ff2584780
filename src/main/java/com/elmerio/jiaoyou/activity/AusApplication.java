/*
 * Application entry point that publishes itself through getInstance and F.APPLICATION as soon as
 * it is created, then reads the device's last known position once. The coordinates stay null when
 * no provider has a fix or the read throws.
 */
package com.elmerio.jiaoyou.activity;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.elmerio.jiaoyou.F;

public class AusApplication extends Application {

	private static AusApplication instance;

	/** 启动时的最后已知位置，没有定位时为 null **/
	public Double mLongitude;
	public Double mLatitude;

	public static AusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		F.APPLICATION = this;
		readLastLocation();
	}

	private void readLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// The network provider is tried first, and GPS is asked only when it has no fix.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location != null) {
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// 没有定位权限或设备没有该定位方式
			e.printStackTrace();
		}
	}
}
