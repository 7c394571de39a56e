package mobile.tracking.engine.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's current network: its local IP address and the type of the active connection.
 */
public class NetworkInformation {
	private Context context;

	public NetworkInformation(Context context) {
		this.context = context;
	}

	/**
	 * The first IPv4 address of an interface that is up and not loopback; "unavailable" when none.
	 */
	public String getIPAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback())
					continue;
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {}
		return "unavailable";
	}

	/**
	 * ConnectivityManager's type of the active network (0 = TYPE_MOBILE), -1 when none is active.
	 */
	public int getCurrentNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
