/*
 * Holds the on/off state of a set of server-driven features and keeps it in step with the API
 * settings. The constructor subscribes to the event bus and runs refresh once with the settings
 * the app already holds. Every later Settings event runs refresh again on a background thread.
 * refresh copies each key into its field. For the sdl, recommend-update and force-update keys it
 * also posts a FeatureEvent, but only once settings have come from the server and the app is in
 * the foreground. Callers read the flags through the getters on the instance returned by
 * getInstance.
 */
package com.belbetia.belbetia_service.system;

import com.belbetia.belbetia_app.model.Settings;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.FeatureEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeatureSwitcher extends Base
{
	// Keys has to be the same with values returned from API through @Settings
	public static final String BUILD_INFO_VISIBLE_ENABLED_KEY = "build_info_visible";
	public static final String NON_BOOKABLE_PARKING_SPACES_ENABLED_KEY = "non_bookable_ps_visible";
	public static final String RECOMMEND_UPDATE_ENABLED_KEY = "recommend_update";
	public static final String FORCE_UPDATE_ENABLED_KEY = "force_update";
	public static final String PAYPAL_PAYMENT_METHOD_ENABLED_KEY = "paypal_payment_method_enabled";
	public static final String POST_PAYEMENT_METHOD_ENABLED_KEY = "post_payment_enabled";
	public static final String SDL_ENABLED_KEY = "smart_device_link_enabled";

	/**
	 * Only the four flags read with a fallback (non-bookable, paypal, post payment, sdl) keep
	 * these starting values when the settings lack their key. The other three are assigned by the
	 * first refresh, whatever they start as.
	 */
	private boolean buildInfoVisibleEnabled = true;
	private boolean nonBookableParkingSpacesEnabled = true;
	private boolean recommendUpdateEnabled = false;
	private boolean forceUpdateEnabled = false;
	private boolean paypalPaymentMethodEnabled = false;
	private boolean postPaymentEnabled = false;
	private boolean sdlEnabled = false;

	private FeatureSwitcher()
	{
		// Registering before the first refresh lets Settings posted from this point on reach
		// onApiSettingsUpdated.
		getEventBus().register(this);
		refresh(getAppSettings().getApiSettings());
		log("Created");
	}

	public static FeatureSwitcher getInstance()
	{
		return (FeatureSwitcher)getServiceTask().get();
	}

	public static ServiceTask getServiceTask()
	{
		// CREATOR is a nested holder class, so the JVM builds its ServiceTask only when this
		// method first reads INSTANCE.
		return CREATOR.INSTANCE;
	}

	@Override
	public void shutdown()
	{
		log();
		super.shutdown();

		getServiceTask().cancel();
	}

	//--------------------------------------------------------------------------

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onApiSettingsUpdated(Settings newSettings)
	{
		// ThreadMode.BACKGROUND delivers this off the main thread, so refresh and the events it
		// posts may run there.
		refresh(newSettings);
	}

	//--------------------------------------------------------------------------

	public boolean isBuildInfoVisibleEnabled()
	{
		return buildInfoVisibleEnabled;
	}

	public boolean areNonBookableParkingSpacesEnabled()
	{
		return nonBookableParkingSpacesEnabled;
	}

	//--------------------------------------------------------------------------

	public boolean isSdlEnabled()
	{
		return sdlEnabled;
	}

	public void setSdlTemporaryEnabled()
	{
		// The next refresh keeps this true unless the server sends the sdl key, because
		// updateSdlEnabled passes the current value as the fallback. Unlike updateSdlEnabled, this
		// posts its event even when the app is in the background.
		sdlEnabled = true;

		if (getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(SDL_ENABLED_KEY, true));
		}
	}

	//--------------------------------------------------------------------------

	public boolean isPaypalPaymentMethodEnabled()
	{
		return paypalPaymentMethodEnabled;
	}

	/**
	 * refresh passes the current value as the fallback, so a value set here is kept until the server
	 * sends the key.
	 */
	public void setPaypalPaymentEnabled(boolean enabled)
	{
		paypalPaymentMethodEnabled = enabled;

		if (getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(PAYPAL_PAYMENT_METHOD_ENABLED_KEY, enabled));
		}
	}

	//--------------------------------------------------------------------------

	public boolean isPostPaymentEnabled()
	{
		return postPaymentEnabled;
	}

	/**
	 * Post payment can only be switched on here. refresh passes the current value as the fallback, so
	 * it stays on until the server sends the key.
	 */
	public void setPostPaymentEnabled()
	{
		postPaymentEnabled = true;

		if (getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(POST_PAYEMENT_METHOD_ENABLED_KEY, postPaymentEnabled));
		}
	}

	//--------------------------------------------------------------------------

	private void refresh(Settings newSettings)
	{
		// Each update reads one key and none depends on another. The calls with a fallback leave a
		// field unchanged when its key is absent, so a flag switched on by a setter survives a
		// refresh that lacks that key.
		log();

		updateBuildInfoVisibleEnabled(newSettings);
		updateNonBookableParkingSpacesEnabled(newSettings);

		updateRecommendUpdateEnabled(newSettings);
		updateForceUpdateEnabled(newSettings);

		updateSdlEnabled(newSettings);

		updatePaypalPaymentMethodEnabled(newSettings);
		updatePostPaymentMethodEnabled(newSettings);
	}

	private void updateRecommendUpdateEnabled(Settings newSettings)
	{
		recommendUpdateEnabled = newSettings.getFeatureEnabled(RECOMMEND_UPDATE_ENABLED_KEY);
		// Only switching the feature on is broadcast. A false value updates the field but posts
		// nothing.
		if (recommendUpdateEnabled && !getSystemService().appInBackground() && getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(RECOMMEND_UPDATE_ENABLED_KEY, recommendUpdateEnabled));
		}
	}

	private void updateForceUpdateEnabled(Settings newSettings)
	{
		forceUpdateEnabled = newSettings.getFeatureEnabled(FORCE_UPDATE_ENABLED_KEY);
		if (forceUpdateEnabled && !getSystemService().appInBackground() && getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(FORCE_UPDATE_ENABLED_KEY, forceUpdateEnabled));
		}
	}

	private void updateBuildInfoVisibleEnabled(Settings newSettings)
	{
		buildInfoVisibleEnabled = newSettings.getFeatureEnabled(BUILD_INFO_VISIBLE_ENABLED_KEY);
	}

	private void updateNonBookableParkingSpacesEnabled(Settings newSettings)
	{
		nonBookableParkingSpacesEnabled = newSettings.getFeatureEnabled(NON_BOOKABLE_PARKING_SPACES_ENABLED_KEY, nonBookableParkingSpacesEnabled);
	}

	private void updatePaypalPaymentMethodEnabled(Settings newSettings)
	{
		paypalPaymentMethodEnabled = newSettings.getFeatureEnabled(PAYPAL_PAYMENT_METHOD_ENABLED_KEY, paypalPaymentMethodEnabled);
	}

	private void updatePostPaymentMethodEnabled(Settings newSettings)
	{
		postPaymentEnabled = newSettings.getFeatureEnabled(POST_PAYEMENT_METHOD_ENABLED_KEY, postPaymentEnabled);
	}

	private void updateSdlEnabled(Settings newSettings)
	{
		sdlEnabled = newSettings.getFeatureEnabled(SDL_ENABLED_KEY, sdlEnabled);
		// The sdl event is posted for both true and false, so listeners also learn when it goes
		// off. Example: after setSdlTemporaryEnabled, settings without the sdl key keep sdlEnabled
		// true, and a foreground app with server settings gets
		// FeatureEvent(smart_device_link_enabled, true).
		if (!getSystemService().appInBackground() && getAppSettings().hasApiSettingsReceivedFromServer())
		{
			postEvent(new FeatureEvent(SDL_ENABLED_KEY, sdlEnabled));
		}
	}

	//--------------------------------------------------------------------------
	private static final class CREATOR
	{
		private static final ServiceTask INSTANCE = new ServiceTask(FeatureSwitcher.class);
	}
}
