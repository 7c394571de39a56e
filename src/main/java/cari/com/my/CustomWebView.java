/*
 * A WebView that applies the same settings from each of its three constructors. It enables
 * JavaScript and pinch zoom with the on-screen controls hidden, sets text to 115%, and appends
 * "CARIAPP130" to the platform's user agent. On KitKat and older it also calls plugin and file-URL
 * setters through reflection. A setter missing at the running API level then only prints a stack
 * trace.
 */
package cari.com.my;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class CustomWebView extends WebView {
    /**
     * The context passed to whichever constructor ran, stored by initWebSettings.
     */
    Context ctx;
    public CustomWebView(Context context) {
        super(context);
        initWebSettings(context);
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings(context);
    }
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSettings(context);
    }

    @SuppressWarnings("deprecation")
    private void initWebSettings(Context context)
    {
        ctx = context;
        WebSettings webSetCari = this.getSettings();
        webSetCari.setJavaScriptEnabled(true);

        webSetCari.setTextZoom(115);
        webSetCari.setSupportZoom(true);
        webSetCari.setBuiltInZoomControls(true);
        webSetCari.setDisplayZoomControls(false);
        String CariApp = "CARIAPP130";
        // Appended after a space, so the platform's own agent string stays in front.
        webSetCari.setUserAgentString(webSetCari.getUserAgentString() + " " + CariApp);

        // The direct call runs only below KitKat. KitKat itself gets setPluginState only through
        // the reflective call below, because that check uses <=.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSetCari.setPluginState(android.webkit.WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            methodInvoke(webSetCari, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
            methodInvoke(webSetCari, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
            methodInvoke(webSetCari, "setPluginsEnabled", new Class[]{ Boolean.TYPE }, new Object[] { Boolean.valueOf( true) });
            methodInvoke(webSetCari, "setAllowUniversalAccessFromFileURLs", new Class[]{ Boolean.TYPE }, new Object[] { Boolean.valueOf( false ) } );
            methodInvoke(webSetCari, "setAllowFileAccessFromFileURLs", new Class[]{ Boolean.TYPE }, new Object[] { Boolean.valueOf( false ) } );
        }
    }
    /**
     * Looks up a public method by name and exact parameter types on the runtime class and invokes
     * it. Any lookup or invocation exception, such as NoSuchMethodException, is printed and
     * swallowed, and the result is always null.
     */
    private static final Object methodInvoke(Object obj, String method, Class<?> pType[], Object args[])
    {
        try{
            Method m = obj.getClass().getMethod( method, pType );
            m.invoke(obj, args );
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
