// Stand-in for the AppsFlyer SDK (stubs/): the event parameter names that AppAppsFlyer sends.
package com.appsflyer;

public class AFInAppEventParameterName {
	public static final String CONTENT_TYPE = "af_content_type";
	public static final String CONTENT_ID = "af_content_id";
	public static final String REVENUE = "af_revenue";
	public static final String CURRENCY = "af_currency";
	public static final String SUCCESS = "af_success";
}
