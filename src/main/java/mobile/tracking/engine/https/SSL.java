/*
 * Assembles an Apache HttpClient whose scheme registry sends plain http on port 80 and https on
 * port 443 through the default SSLSocketFactory, with that factory's host name verifier replaced
 * before registration.
 */
package mobile.tracking.engine.https;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client for the tracking upload: TLS with the platform's trusted certificates, and host
 * names checked through X509HostnameVerifierM.
 */
public class SSL {

	public static HttpClient createMyHttpClient() {
		SSLSocketFactory tls = SSLSocketFactory.getSocketFactory();
		tls.setHostnameVerifier(new X509HostnameVerifierM());
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", tls, 443));
		HttpParams params = new BasicHttpParams();
		// SingleClientConnManager holds a single connection, so the returned client serves one
		// request at a time; the manager and the client share the same empty parameters.
		return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
	}
}
