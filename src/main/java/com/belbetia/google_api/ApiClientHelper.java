/*
 * Manages shared Google Play services connections, one for each distinct set of APIs, stored in a
 * static map keyed by the APIs' joined names. Callers start APIs and pass their callbacks. The
 * matching InternalFunctions builds or reuses a GoogleApiClient, registers itself as that client's
 * listener, and passes each connection event on to the callers' callbacks, which it holds only
 * weakly. On failure it tries the platform resolution flow or, when Play services needs updating,
 * prompts the user. It counts those prompts in private shared preferences and clears the count
 * once a connection succeeds.
 */
package com.belbetia.google_api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belbetia.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClientHelper {
   /**
    * Request code passed to both startResolutionForResult and showErrorDialogFragment.
    */
   private static final int ERROR_RESOLUTION_REQUEST_CODE = 9999;
   /**
    * Preference key format; the %s is filled with the key from getKey, so each API set keeps its
    * own prompt count.
    */
   private static final String PREF_GOOGLE_SERVICES_UPGRADE_TRIALS = "google service update trial for %s";
   private static final String PREF_FILE = "belbetia_google_api_pref_file";

   public static final String LINK_TO_GOOGLE_PLAY_SERVICES = "play.google.com/store/apps/details?id=com.google.android.gms&hl=en";

   /**
    * Created lazily in startGoogleApis and null until the first start, which is why the query
    * methods test it first.
    */
   private static Map<String, InternalFunctions> internalCallbacks;

   /**
    * True for any status other than SUCCESS, so missing, disabled or invalid Play services also
    * count, not only outdated ones.
    */
   public static boolean googlePlayServicesNeedUpdate(Context context) {
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS;
   }

   public static boolean isStartingOrStarted(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
      return isStartingOrStarted(Arrays.asList(api));
   }

   public static boolean isStartingOrStarted(List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
      // Entries are added on start and nothing here removes them, so a started API set keeps
      // reporting true after it disconnects.
      return internalCallbacks != null && internalCallbacks.containsKey(getKey(apis));
   }

   public static boolean isConnected(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
      return isConnected(Arrays.asList(api));
   }

   public static boolean isConnected(List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
      // The key joins names in list order, so the list must be in the same order that was used
      // when starting.
      return isStartingOrStarted(apis) && internalCallbacks.get(getKey(apis)).isConnected();
   }

   public static GoogleApiClient startGoogleApi(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> api, GoogleApiConnectionCallbacks callbacks) {
      return startGoogleApis(context, Arrays.asList(api), callbacks);
   }

   public static GoogleApiClient startGoogleApis(Context context, List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis, GoogleApiConnectionCallbacks callbacks) {
      if(context == null) {
         Log.e(ApiClientHelper.class, "cannot start google apis with null context");
         return null;
      }

      // Example: APIs named A then B give the key "A-B"; B then A give "B-A", which is a separate
      // entry with its own client.
      String key = getKey(apis);
      if(internalCallbacks == null)
         internalCallbacks = new HashMap<>();

      // This local shadows the static map, hence the class-qualified references to the map below.
      InternalFunctions internalCallbacks;
      if(ApiClientHelper.internalCallbacks.containsKey(key))
         internalCallbacks = ApiClientHelper.internalCallbacks.get(key);
      else
         internalCallbacks = new InternalFunctions(apis);

      // Putting an existing entry back under its own key leaves the map unchanged; a new entry is
      // stored under the key computed above.
      ApiClientHelper.internalCallbacks.put(internalCallbacks.getKey(), internalCallbacks);

      // Callbacks are registered before connecting so they are in place for the first event; the
      // shared client is returned.
      return internalCallbacks.addCallbacks(callbacks).connect(context);
   }

   public static void openGooglePlayServicesMarket(Context context) {
      Log.functionCall(GoogleApiClient.class);
      try {
         // Tries the store app's market scheme first; if no activity handles it, falls back to the
         // web page.
         context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + LINK_TO_GOOGLE_PLAY_SERVICES)));
      }
      catch (ActivityNotFoundException e) {
         Log.e(GoogleApiClient.class, e);
         context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + LINK_TO_GOOGLE_PLAY_SERVICES)));
      }
   }

   @NonNull
   private static String getKey(List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
      String key = "";
      if(apis != null && !apis.isEmpty()) {
         for(Api<?> api : apis) {
            // Trace for A, B: on the first pass the key is empty, so "%s" is used and the extra
            // argument is ignored, giving "A"; on the next pass "%s-%s" gives "A-B".
            key = String.format(key.isEmpty() ? "%s" : "%s-%s", key, api.getName());
         }
         Log.d(GoogleApiClient.class, key);
      }
      else key = "no-name";
      return key;
   }

   public interface GoogleApiConnectionCallbacks extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {}

   private static class InternalFunctions implements GoogleApiConnectionCallbacks {
      /**
       * Held weakly so registering does not keep a caller alive; cleared entries are skipped when
       * dispatching but stay in the list until removed.
       */
      private final List<WeakReference<GoogleApiConnectionCallbacks>> callbacks = new ArrayList<>();
      private List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis;
      private WeakReference<Context> context;
      private GoogleApiClient client;
      private boolean isResolvingConnectionError;

      public InternalFunctions(List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis) {
         this.apis = apis;
      }

      public GoogleApiClient connect(Context context) {
         // The first context is kept while it is still reachable; a later context replaces it only
         // after the first has been collected.
         if(this.context == null || this.context.get() == null)
            this.context = new WeakReference<>(context);

         // An existing client is reconnected rather than rebuilt, so the API set is fixed when the
         // client is first built.
         if(client != null) {
            client.connect();
         } else {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this);

            for(Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
               builder.addApi(api);
               Log.d("connecting api: %s", api.getName());
            }

            client = builder.build();
            client.connect();
         }

         return client;
      }

      public GoogleApiClient getClient() {
         return client;
      }

      public boolean isConnected() {
         // Relies on connect having already built the client.
         return client.isConnected();
      }

      public InternalFunctions clearCallbacks() {
         callbacks.clear();
         return this;
      }

      // Position of the weak reference holding the given callbacks, or -1
      private int indexOfCallbacks(GoogleApiConnectionCallbacks callbacks) {
         for(int i = 0; i < this.callbacks.size(); i++) {
            // Compares by identity, so an equal but distinct listener object is treated as a new
            // one.
            if(this.callbacks.get(i).get() == callbacks)
               return i;
         }
         return -1;
      }

      public InternalFunctions removeCallbacks(GoogleApiConnectionCallbacks callbacks) {
         int index = indexOfCallbacks(callbacks);
         if(index >= 0)
            this.callbacks.remove(index);
         return this;
      }

      public InternalFunctions addCallbacks(GoogleApiConnectionCallbacks callbacks) {
         // Adding the same object twice keeps a single entry.
         if(indexOfCallbacks(callbacks) < 0)
            this.callbacks.add(new WeakReference<>(callbacks));
         return this;
      }

      @NonNull
      public String getKey() {
         return ApiClientHelper.getKey(apis);
      }

      public Context getContext() {
         return context != null ? context.get() : null;
      }

      public SharedPreferences getSettings() {
         // Needs a live context; getContext returns null once the context has been collected.
         return getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
      }

      public SharedPreferences.Editor getEditor() {
         return getSettings().edit();
      }

      public int getGoogleServiceUpgradeTrials(String key) {
         SharedPreferences settings = getSettings();
         return settings.getInt(String.format(PREF_GOOGLE_SERVICES_UPGRADE_TRIALS, key), 0);
      }

      public void resetGoogleServiceUpgradeTrials(String key) {
         int trials = getGoogleServiceUpgradeTrials(key);

         // Skips the write when no count is stored.
         if(trials > 0) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove(String.format(PREF_GOOGLE_SERVICES_UPGRADE_TRIALS, key));
            editor.commit();
         }
      }

      public void addGoogleServiceUpgradeTrial(String key) {
         // A missing key reads as 0, so the first recorded prompt stores 1.
         int trials = getGoogleServiceUpgradeTrials(key) + 1;
         SharedPreferences.Editor editor = getEditor();
         editor.putInt(String.format(PREF_GOOGLE_SERVICES_UPGRADE_TRIALS, key), trials);
         editor.commit();
      }

      @Override
      public void onConnected(@Nullable Bundle bundle) {
         Log.functionCall(ApiClientHelper.class);

         // A success clears the count, so a later update failure shows the platform dialog again.
         if(getGoogleServiceUpgradeTrials(getKey()) > 0)
            resetGoogleServiceUpgradeTrials(getKey());

         if(!callbacks.isEmpty()) {
            for(WeakReference<GoogleApiConnectionCallbacks> callback : callbacks) {
               // Each reference is checked, so listeners that have been collected are skipped.
               if(callback.get() != null)
                  callback.get().onConnected(bundle);
            }
         }
      }

      @Override
      public void onConnectionSuspended(int i) {
         Log.d(ApiClientHelper.class, i);
         if(!callbacks.isEmpty()) {
            for (WeakReference<GoogleApiConnectionCallbacks> callback : callbacks) {
               if (callback.get() != null)
                  callback.get().onConnectionSuspended(i);
            }
         }
      }

      @Override
      public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
         Log.e(ApiClientHelper.class, connectionResult.getErrorMessage());
         // Internal handling needs the context for dialogs and preferences, so it is skipped once
         // the context is gone; callbacks are still notified.
         if(getContext() != null)
            handleInternalConnectionFailure(connectionResult);

         for(WeakReference<GoogleApiConnectionCallbacks> callback : callbacks) {
            if(callback.get() != null)
               callback.get().onConnectionFailed(connectionResult);
         }
      }

      private void handleInternalConnectionFailure(@NonNull ConnectionResult result) {
         // Stops a second resolution from being launched; the flag is set below and cleared only
         // by the update dialog's cancel listener.
         if (isResolvingConnectionError) {
            Log.d(ApiClientHelper.class, "Already attempting to resolve an error : %s", result.toString());
         } else if (result.hasResolution()) {
            // startResolutionForResult needs an Activity; with any other context the client simply
            // retries connecting.
            if(getContext() instanceof Activity) {
               try {
                  isResolvingConnectionError = true;
                  Log.d(ApiClientHelper.class, "Calling startResolutionForResult : %s", result.toString());
                  result.startResolutionForResult((Activity) getContext(), ERROR_RESOLUTION_REQUEST_CODE);
               } catch (IntentSender.SendIntentException e) {
                  Log.e(ApiClientHelper.class, e);
                  // If the resolution intent cannot be sent, a plain reconnect is tried instead.
                  client.connect();
               }
            } else
               client.connect();
         } else {
            // The first update failure for this key (count 0) shows the platform error dialog.
            if(result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && getGoogleServiceUpgradeTrials(getKey()) == 0) {
               Log.d(ApiClientHelper.class, getContext().getString(R.string.common_google_play_services_update_text, getContext().getString(R.string.app_name)));
               GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
               if(instance.isUserResolvableError(result.getErrorCode())) {
                  // Cancel listener: clears the flag and replays the failure. The count is now 1,
                  // so the replay takes the next branch and shows the app's own update dialog.
                  instance.showErrorDialogFragment((Activity) getContext(), result.getErrorCode(), ERROR_RESOLUTION_REQUEST_CODE, dialogInterface -> {
                     Log.d(ApiClientHelper.class, "Have to ask again");
                     isResolvingConnectionError = false;
                     InternalFunctions.this.onConnectionFailed(result);
                  });
               }

               // The count goes up even when the error is not user-resolvable and no dialog
               // appeared, so the next failure skips this branch.
               addGoogleServiceUpgradeTrial(getKey());
               isResolvingConnectionError = true;
            } else if(result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing())) {
               /*
               Note: We can show a dialog only when the supporting activity is running at the moment.
                */
               AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
               // Back presses and outside taps do not close this dialog; its only button opens the
               // Play services store listing.
               builder.setTitle(R.string.common_google_play_services_update_title)
                     .setMessage(getContext().getString(R.string.common_google_play_services_update_text, getContext().getString(R.string.app_name)))
                     .setCancelable(false)
                     .setPositiveButton(getContext().getString(R.string.common_google_play_services_update_button), (dialog, which) -> openGooglePlayServicesMarket(getContext()));
               builder.create().show();
            }
         }
      }
   }
}
