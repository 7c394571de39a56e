/*
 * Checks TLS host names. One fixed host name is accepted outright, and every other name is passed
 * to the platform default verifier captured when the object is built.
 */
package mobile.tracking.engine.https;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {
	private HostnameVerifier mDefaultHostnameVerifier;

	/**
	 * The default is captured once, so a later change to the default verifier does not reach this
	 * instance.
	 */
	public NullHostNameVerifier() {
		this.mDefaultHostnameVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {

		Log.v("IA", "host123:" + hostname);
		HostnameVerifier hv = mDefaultHostnameVerifier;
		if (hostname.equals("verify-host.example")) {
			return true;
		} else {
			return hv.verify(hostname, session);
		}

	}
}
