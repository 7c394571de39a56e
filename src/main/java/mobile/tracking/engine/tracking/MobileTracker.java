/*
 * Bridges scripts running in a WebView, and native callers, to the static Analytics reporting
 * calls, and tags every view and event report with the tracking id fixed at construction.
 * setWebView must run before page scripts can reach this object, because it turns on JavaScript
 * and registers the instance. Each start or end view or event method drops the call when a
 * required string is null or empty. When an overload omits location or remarks, it passes false or
 * null, then hands the arguments to the matching Analytics thread call. End events also skip the
 * "Button" and "Timeout" types.
 */
package mobile.tracking.engine.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

import mobile.tracking.engine.main.Analytics;

/**
 * The lint suppression only silences the warning about exposing this object to scripts.
 * setDeviceLocation, setAppEndTime and setAppStartTime carry no JavascriptInterface mark, so on
 * current Android page scripts cannot call them.
 */
@SuppressLint("JavascriptInterface")
public class MobileTracker  {
	/**
	 * Passed unchanged as the first argument of every Analytics call here except
	 * setSDeviceLocation and setAppEndTime.
	 */
	private String tracking_id;
	private Context mContext;


	public MobileTracker(String tracking_id)
	{
		this.tracking_id = tracking_id;
	}
	@JavascriptInterface
    public void sendStartView(String objectId)
    {
		// A null or empty id ends the call silently, so no report is sent; the same guard opens
		// every view overload.
		if (objectId == null || objectId.length() <= 0)
			return;
		Analytics.sendViewThread(tracking_id, objectId, false, null);
    }

	@JavascriptInterface
    public void sendEndView(String objectId)
    {
		if (objectId == null || objectId.length() <= 0)
			return;
		Analytics.sendEndViewThread(tracking_id, objectId, false, null);
    }
	@JavascriptInterface
    public void sendStartView(String objectId,boolean enableLocationInfo)
    {
		if (objectId == null || objectId.length() <= 0)
			return;
		Analytics.sendViewThread(tracking_id, objectId, enableLocationInfo, null);
    }
	@JavascriptInterface
    public void sendStartView(String objectId,HashMap<String, Object> remarks)
    {
		// The remarks overloads also drop the call when remarks is null, rather than passing null
		// on as the shorter overloads do.
		if (objectId == null || remarks == null || objectId.length() <= 0)
			return;
		Analytics.sendViewThread(tracking_id, objectId, false, remarks);
    }
	@JavascriptInterface
    public void sendStartView(String objectId,boolean enableLocationInfo,HashMap<String, Object> remarks)
    {
		if (objectId == null || remarks == null || objectId.length() <= 0)
			return;
		Analytics.sendViewThread(tracking_id, objectId, enableLocationInfo, remarks);
    }
	@JavascriptInterface
    public void sendEndView(String objectId,boolean enableLocationInfo)
    {
		if (objectId == null || objectId.length() <= 0)
			return;
		Analytics.sendEndViewThread(tracking_id, objectId, enableLocationInfo, null);
    }
	@JavascriptInterface
    public void sendEndView(String objectId,HashMap<String, Object> remarks)
    {
		if (objectId == null || remarks == null || objectId.length() <= 0)
			return;
		Analytics.sendEndViewThread(tracking_id, objectId, false, remarks);
    }
	@JavascriptInterface
    public void sendEndView(String objectId,boolean enableLocationInfo,HashMap<String, Object> remarks)
    {
		if (objectId == null || remarks == null || objectId.length() <= 0)
			return;
		Analytics.sendEndViewThread(tracking_id, objectId, enableLocationInfo, remarks);
    }
    @JavascriptInterface
    public void sendStartEvent(String objectType,String objectId,String objectName)
    {
		// All three strings must be non-null and non-empty; a single empty name such as "" is
		// enough to send nothing.
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	Analytics.sendEventThread(tracking_id, objectType, objectId,objectName, false, null);
    }

	@JavascriptInterface
    public void sendStartEvent(String objectType,String objectId,String objectName,boolean enableLocationInfo)
    {
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	Analytics.sendEventThread(tracking_id, objectType, objectId,objectName, enableLocationInfo, null);
    }
	@JavascriptInterface
	public void sendStartEvent(String objectType, String objectId,String objectName,
								HashMap<String, Object> remarks) {
		if (objectType == null || objectId == null || objectName == null || remarks == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
		Analytics.sendEventThread(tracking_id, objectType, objectId,objectName,
								false, remarks);
}
	@JavascriptInterface
	public void sendStartEvent(String objectType, String objectId, String objectName,
								boolean enableLocationInfo, HashMap<String, Object> remarks) {
		if (objectType == null || objectId == null || objectName == null || remarks == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
		Analytics.sendEventThread(tracking_id, objectType, objectId,
										objectName, enableLocationInfo, remarks);
	}
	@JavascriptInterface
    public void sendEndEvent(String objectType, String objectId,String objectName)
	{
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	// Type names match ignoring case, so "button" or "TIMEOUT" also return before any end
    	// report, while start events for these types are still sent.
    	if(objectType.equalsIgnoreCase("Button")||objectType.equalsIgnoreCase("Timeout"))
    		return;
		Analytics.sendEndEventThread(tracking_id, objectType, objectId,objectName, false, null);
	}
	@JavascriptInterface
	public void sendEndEvent(String objectType,String objectId,String objectName,boolean enableLocationInfo)
	{
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	if(objectType.equalsIgnoreCase("Button")||objectType.equalsIgnoreCase("Timeout"))
    		return;
    	Analytics.sendEndEventThread(tracking_id, objectType, objectId,objectName, enableLocationInfo, null);
    }
	@JavascriptInterface
	public void sendEndEvent(String objectType,String objectId,String objectName,HashMap<String, Object> remarks)
	{
		// Unlike the start-event remarks overloads, a null remarks map is not rejected here and
		// goes on to Analytics as null.
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	if(objectType.equalsIgnoreCase("Button")||objectType.equalsIgnoreCase("Timeout"))
    		return;
    	Analytics.sendEndEventThread(tracking_id, objectType, objectId,objectName, false, remarks);
    }
	@JavascriptInterface
    public void sendEndEvent(String objectType,String objectId,String objectName,
							boolean enableLocationInfo,HashMap<String, Object> remarks)
    {
		if (objectType == null || objectId == null || objectName == null || objectType.length() <= 0 || objectId.length() <= 0 || objectName.length() <= 0)
			return;
    	if(objectType.equalsIgnoreCase("Button")||objectType.equalsIgnoreCase("Timeout"))
    		return;
    	Analytics.sendEndEventThread(tracking_id, objectType, objectId, objectName, enableLocationInfo, remarks);
    }
	/**
	 * Arguments arrive as longitude then latitude and are passed on in that same order, without
	 * the tracking id.
	 */
	public void setDeviceLocation(double Longitude,double Latitude)
	{
		Analytics.setSDeviceLocation(Longitude,Latitude);
	}
	public void setAppEndTime()
	{
		Analytics.setAppEndTime();
	}

	/**
	 * Unlike setAppEndTime, the start call carries the tracking id.
	 */
	public void setAppStartTime()
	{
		Analytics.setAppStartTime(tracking_id);
	}
	public void setWebView(Context context,WebView view)
	{
        mContext = context;
        // JavaScript is switched on if the page has it off, since only scripts can reach the
        // registered bridge; a null view throws here.
        if(view.getSettings().getJavaScriptEnabled()==false)
            view.getSettings().setJavaScriptEnabled(true);
		// exposes this object to the page's scripts as "Tracker"
		view.addJavascriptInterface(this, "Tracker");
	}
}
