package mobile.tracking.engine.https;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

/**
 * HTTP client for the tracking upload: TLS with the JVM's trusted certificates, and host names
 * checked through X509HostnameVerifierM.
 */
public class SSL {

	public static HttpClient createMyHttpClient() throws Exception {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new SSLSocketFactory(
				javax.net.ssl.SSLContext.getDefault(), new X509HostnameVerifierM())));
		return new DefaultHttpClient(new BasicClientConnectionManager(registry));
	}
}
