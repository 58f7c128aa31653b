package com.draronor.discoverykit.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's location under Robolectric, where Google Play services is absent: the fused location provider gives
 * the platform's last known location (Robolectric's ShadowLocationManager, where a test puts the device), and the
 * platform geocoder finds the addresses that a test gives.
 */
public final class LocationDevice
{
	private LocationDevice()
	{
	}

	@Implements(LocationServices.class)
	public static class FusedLocation
	{
		@Implementation
		protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
		{
			LocationManager platform = context.getSystemService(LocationManager.class);
			return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
					new Class<?>[] { FusedLocationProviderClient.class }, (proxy, method, args) -> {
						if (method.getName().equals("getLastLocation") && args == null)
							return Tasks.forResult(platform.getLastKnownLocation(LocationManager.FUSED_PROVIDER));
						throw new UnsupportedOperationException(method.getName());
					});
		}
	}

	@Implements(Geocoder.class)
	public static class Geocoding
	{
		/** The addresses found at the device's place. */
		public static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}
}
