// Stand-in for the AppsFlyer SDK (stubs/): the event names that AppAppsFlyer sends.
package com.appsflyer;

public class AFInAppEventType {
	public static final String LEVEL_ACHIEVED = "af_level_achieved";
	public static final String PURCHASE = "af_purchase";
	public static final String CONTENT_VIEW = "af_content_view";
	public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
