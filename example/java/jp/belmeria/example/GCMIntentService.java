package jp.belmeria.example;

import jp.belmeria.gcm.GCMCommonIntentService;

/**
 * The example game's GCM service: its sender id, its name and icon for notifications.
 */
public class GCMIntentService extends GCMCommonIntentService
{
	static final String SENDER = "123456789012";

	public GCMIntentService()
	{
		super(SENDER);
		SetAppNameId(R.string.app_name);
		SetAppIconId(android.R.drawable.sym_def_app_icon);
	}
}
