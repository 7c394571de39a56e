/*
 * Implements the Apache X509HostnameVerifier by logging each host name and handing socket,
 * certificate and name-list checks to the shared browser-compatible verifier. That verifier throws
 * SSLException on a mismatch. The SSLSession overload reports every host as not matching, whatever
 * the session holds.
 */
package mobile.tracking.engine.https;

import android.util.Log;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class X509HostnameVerifierM implements X509HostnameVerifier {

	/**
	 * Static, so all instances share one verifier; it keeps no state of its own.
	 */
	private static final X509HostnameVerifier mDefaultVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	@Override
	public boolean verify(String hostname, SSLSession session) {
		Log.v("IA", "hostname: " + hostname);
		return false;
	}

	@Override
	public void verify(String host, SSLSocket ssl) throws IOException {
		Log.v("IA", "host1:" + host);
		// Returns normally on a match; a mismatch throws, and the exception passes straight to the
		// caller.
		mDefaultVerifier.verify(host, ssl);

	}

	@Override
	public void verify(String host, X509Certificate cert) throws SSLException {
		Log.v("IA", "host2:" + host);
		mDefaultVerifier.verify(host, cert);

	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts)
			throws SSLException {
		Log.v("IA", "host3:" + host);
		mDefaultVerifier.verify(host, cns, subjectAlts);

	}

}
