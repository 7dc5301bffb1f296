/*
 * Issues and tracks Android runtime permission requests for five permission kinds, translating
 * between the app's permission ids and system request codes. Each request method, in Activity and
 * Fragment forms, returns early while a request for that permission is pending. If the permission
 * was requested before and the system now shows no rationale, it posts a PermissionBlockedEvent;
 * otherwise it marks the permission pending, asks the system and records the ask. The host must
 * pass its permission result to handleRequestPermissionsResult, which maps the code back, clears
 * the pending mark and posts a PermissionResponseEvent. Both state sets are static and shared by
 * every screen in the process.
 */
package com.belbetia.belbetia_app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.PermissionBlockedEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_service.event.EventService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

public class PermissionChecker {

    /**
     * Single-entry array; hasCameraPermission reads index 0 directly, so adding entries here would
     * not change what that check looks at.
     */
    public static final String [] CAMERA_PERMISSIONS = new String[] { Manifest.permission.CAMERA };
    /**
     * Fine and coarse location are always requested together, and hasLocationPermission reports
     * true only when both are granted.
     */
    public static final String [] LOCATION_PERMISSIONS = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Request codes handed to the system and echoed back in the result. Two codes, 4 and 6, map to
     * the camera, but getRequestIdByPermissionId only ever returns 6. A caller wanting 4 must pass
     * it through a three-argument requestPermission overload.
     */
    public static final int REQUEST_RECORD_AUDIO = 7;
    public static final int REQUEST_READ_STORAGE = 5;
    public static final int REQUEST_READ_PHONE_NUMBER = 8;
    public static final int REQUEST_CAMERA = 6;
    public static final int REQUEST_BARRIER_CAMERA = 4;
    public static final int REQUEST_LOCATION = 1;

    /**
     * Request code used only when opening the app settings screen; getPermissionIdByRequestId does
     * not list it, so it maps to PERMISSION_UNDEFINED.
     */
    public static final int REQUEST_PERMISSION_SETTING = 666;

    /**
     * App-level permission ids, distinct from the request codes above; -1 is what an unrecognised
     * request code or permission resolves to.
     */
    public static final int PERMISSION_UNDEFINED = -1;
    public static final int PERMISSION_LOCATION =  0;
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_RECORD_AUDIO = 3;
    public static final int PERMISSION_READ_PHONE_NUMBER = 4;

    /**
     * Source-retention only, so this lets lint flag int arguments outside these six values but has
     * no effect at runtime.
     */
    @IntDef({PERMISSION_UNDEFINED, PERMISSION_LOCATION, PERMISSION_CAMERA, PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_RECORD_AUDIO, PERMISSION_READ_PHONE_NUMBER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Permission {}

    /**
     * Permissions whose system dialog has been requested and whose answer has not yet come back
     * through handleRequestPermissionsResult; a plain HashSet, so all access is expected on one
     * thread.
     */
    private static HashSet<Integer> currentlyAsking = new HashSet<>();
    /**
     * Permissions requested at least once in this process; nothing in this class removes entries,
     * so it only grows until the process ends.
     */
    private static HashSet<Integer> permissionAskedOnce = new HashSet<>();

    /**
     * Returns the live set rather than a copy, so changes a caller makes alter the pending state
     * directly.
     */
    public static HashSet<Integer> getCurrentlyAskingPermission() {
        return currentlyAsking;
    }

    /**
     * Expected to be called from the host's permission-result callback with the same request code
     * it was asked with. For example, code 4 resolves to PERMISSION_CAMERA (1), and grantResults
     * holding one PERMISSION_GRANTED gives granted true. An unknown code resolves to -1; the
     * release is then a no-op, and the event is still posted with -1.
     */
    public static void handleRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        int permission = getPermissionIdByRequestId(requestCode);
        // Any single granted entry counts, so for location a grant of only one of the two
        // permissions is reported as granted.
        boolean granted = permissionIsGranted(grantResults);

        Log.d("permission: %s, granted: %s", permission, granted);

        // Cleared before the event is posted so a subscriber reacting to it can start a new
        // request for the same permission without being ignored.
        releaseCurrentlyAskingPermission(permission);

        EventService.getInstance().getEventBus().post(new PermissionResponseEvent(PermissionChecker.class.getSimpleName(), permission, granted));
    }

    /**
     * Null is ignored; otherwise this adds the id once, leaving a repeated mark unchanged.
     */
    public static void setCurrentlyAsking(Integer permission) {
        if(null != permission && !currentlyAsking.contains(permission)){
            currentlyAsking.add(permission);
        }
    }

    /**
     * True while any permission at all is awaiting its answer.
     */
    public static boolean isCurrentlyAskingPermissions(){
        return !getCurrentlyAskingPermission().isEmpty();
    }

    public static boolean isCurrentlyAskingPermissions(int permission){
        return currentlyAsking.contains(permission);
    }

    /**
     * Removing an id that is not pending does nothing and logs nothing.
     */
    public static void releaseCurrentlyAskingPermission(int permission) {
        if (isCurrentlyAskingPermissions(permission)) {
            Log.d("released: %s", permission);
            currentlyAsking.remove(permission);
        }
    }

    /**
     * Lets every permission be requested again at once; permissionAskedOnce is untouched, so
     * blocked detection still applies afterwards.
     */
    public static void releaseAllCurrentlyAskingPermission() {
        currentlyAsking.clear();
    }

    /**
     * Returns true at the first PERMISSION_GRANTED entry; an empty array, or one with only
     * denials, gives false.
     */
    public static boolean permissionIsGranted(int [] grantResults){

        boolean result = false;

        for(int i: grantResults){
            if(i == PackageManager.PERMISSION_GRANTED){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * PERMISSION_UNDEFINED and any value outside the annotation fall to the default and read as
     * not granted.
     */
    public static boolean hasPermission(Context context, @Permission int permission) {
        switch (permission){
            case PERMISSION_LOCATION:
                return hasLocationPermission(context);
            case PERMISSION_CAMERA:
                return hasCameraPermission(context);
            case PERMISSION_READ_EXTERNAL_STORAGE:
                return hasReadExternalStoragePermission(context);
            case PERMISSION_READ_PHONE_NUMBER:
                return hasPhoneNumberPermission(context);
            case PERMISSION_RECORD_AUDIO:
                return hasRecordAudioPermission(context);
            default:
                return false;
        }
    }

    /**
     * Uses the default request code for the permission, so a camera request made here always
     * carries code 6.
     */
    public static void requestPermission(Activity activity, @Permission int permission){
        requestPermission(activity, permission, getRequestIdByPermissionId(permission));
    }

    /**
     * A permission id with no case, including PERMISSION_UNDEFINED, does nothing: no system
     * request and no event.
     */
    public static void requestPermission(Activity activity, @Permission int permission,  int requestId){
        switch (permission){
            case PERMISSION_LOCATION:
                requestLocationPermission(activity, requestId);
                break;
            case PERMISSION_CAMERA:
                requestCameraPermission(activity, requestId);
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                requestReadExternalStoragePermission(activity, requestId);
                break;
            case PERMISSION_RECORD_AUDIO:
                requestRecordAudioPermission(activity, requestId);
                break;
            case PERMISSION_READ_PHONE_NUMBER:
                requestPhoneNumberPermission(activity, requestId);
                break;
        }
    }

    public static void requestPermission(Fragment fragment, @Permission int permission){
        requestPermission(fragment, permission, getRequestIdByPermissionId(permission));
    }

    /**
     * The Fragment form calls the Fragment's own request methods, so the answer is delivered to
     * that Fragment's result callback, not the Activity's.
     */
    public static void requestPermission(Fragment fragment, @Permission int permission,  int requestId){
        switch (permission){
            case PERMISSION_LOCATION:
                requestLocationPermission(fragment, requestId);
                break;
            case PERMISSION_CAMERA:
                requestCameraPermission(fragment, requestId);
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                requestReadExternalStoragePermission(fragment, requestId);
                break;
            case PERMISSION_RECORD_AUDIO:
                requestRecordAudioPermission(fragment, requestId);
                break;
            case PERMISSION_READ_PHONE_NUMBER:
                requestPhoneNumberPermission(fragment, requestId);
                break;
        }
    }

    /**
     * Stops at the first permission not granted; both entries of LOCATION_PERMISSIONS must be
     * granted for true.
     */
    public static boolean hasLocationPermission(Context context){
        boolean result = true;

        for(String p: LOCATION_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, p)!= PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static boolean hasCameraPermission(Context context){
        return ActivityCompat.checkSelfPermission(context, CAMERA_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The phone-number permission id is checked and requested as READ_PHONE_STATE.
     */
    public static boolean hasPhoneNumberPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadExternalStoragePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context){
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For location, the request counts as blocked if either the fine or the coarse permission has
     * lost its rationale.
     */
    public static void requestLocationPermission(Activity a, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_LOCATION)){
            Log.d("Permission request called again before answer received");
            return;
        }

        // otherwise if permission was asked once but current rationale is false, it cannot be requested again, report it as blocked

        if(permissionAskedOnce.contains(PERMISSION_LOCATION) && (!ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.ACCESS_FINE_LOCATION)
                || !ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.ACCESS_COARSE_LOCATION))){
            Log.d(PermissionChecker.class.getSimpleName(), "ParkingLocation denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_LOCATION));
        } else {
            // The pending mark is set before the system call so that a repeat call made before the
            // answer arrives returns at the guard above.
            setCurrentlyAsking(PERMISSION_LOCATION);
            ActivityCompat.requestPermissions(a, LOCATION_PERMISSIONS, requestId);
            // Recorded only on the branch that actually asked, so a blocked outcome never counts
            // as an ask.
            permissionAskedOnce.add(PERMISSION_LOCATION);
        }
    }

    /**
     * Same guard, blocked test and ask sequence as location, applied to the single camera
     * permission.
     */
    public static void requestCameraPermission(Activity a, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_CAMERA)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.CAMERA)){
            Log.d(PermissionChecker.class.getSimpleName(), "Camera denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_CAMERA));
        } else{
            setCurrentlyAsking(PERMISSION_CAMERA);
            ActivityCompat.requestPermissions(a, CAMERA_PERMISSIONS, requestId);
            permissionAskedOnce.add(PERMISSION_CAMERA);
        }
    }

    /**
     * Same sequence as the camera method, for READ_EXTERNAL_STORAGE.
     */
    public static void requestReadExternalStoragePermission(Activity a, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_READ_EXTERNAL_STORAGE)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_EXTERNAL_STORAGE)){
            Log.d(PermissionChecker.class.getSimpleName(), "Read external storage denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_READ_EXTERNAL_STORAGE));
        } else{
            setCurrentlyAsking(PERMISSION_READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(a, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, requestId);
            permissionAskedOnce.add(PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same sequence as the camera method, for RECORD_AUDIO.
     */
    public static void requestRecordAudioPermission(Activity a, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_RECORD_AUDIO)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_RECORD_AUDIO) && !ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.RECORD_AUDIO)){
            Log.d(PermissionChecker.class.getSimpleName(), "Record audio denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_RECORD_AUDIO));
        } else{
            setCurrentlyAsking(PERMISSION_RECORD_AUDIO);
            ActivityCompat.requestPermissions(a, new String[] {Manifest.permission.RECORD_AUDIO}, requestId);
            permissionAskedOnce.add(PERMISSION_RECORD_AUDIO);
        }
    }

    /**
     * Same sequence, using READ_PHONE_STATE for the phone-number id.
     */
    public static void requestPhoneNumberPermission(Activity a, int requestId) {
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_READ_PHONE_NUMBER)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_READ_PHONE_NUMBER) && !ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_PHONE_STATE)){
            Log.d(PermissionChecker.class.getSimpleName(), "Read phone state denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_READ_PHONE_NUMBER));
        } else{
            setCurrentlyAsking(PERMISSION_READ_PHONE_NUMBER);
            ActivityCompat.requestPermissions(a, new String[] {Manifest.permission.READ_PHONE_STATE}, requestId);
            permissionAskedOnce.add(PERMISSION_READ_PHONE_NUMBER);
        }
    }

    /**
     * Opens the system details page for this app's package, which is the place the user can grant
     * a permission once it is reported blocked. The result returns to the activity with request
     * code 666.
     */
    public static void openAppPermissionsPage(Activity activity){
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(i, REQUEST_PERMISSION_SETTING);
    }

    /**
     * The Fragment forms share the same static sets as the Activity forms, so a pending Activity
     * request also makes the Fragment call return early.
     */
    public static void requestLocationPermission(Fragment f, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_LOCATION)){
            Log.d("Permission request called again before answer received");
            return;
        }

        // otherwise if permission was asked once but current rationale is false, it cannot be requested again, report it as blocked

        if(permissionAskedOnce.contains(PERMISSION_LOCATION) && (!f.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                || !f.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))){
            Log.d(PermissionChecker.class.getSimpleName(), "ParkingLocation denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_LOCATION));
        } else {
            setCurrentlyAsking(PERMISSION_LOCATION);
            f.requestPermissions(LOCATION_PERMISSIONS, requestId);
            permissionAskedOnce.add(PERMISSION_LOCATION);
        }

    }

    public static void requestCameraPermission(Fragment f, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_CAMERA)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_CAMERA) && !f.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
            Log.d(PermissionChecker.class.getSimpleName(), "Camera denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_CAMERA));
        } else{
            setCurrentlyAsking(PERMISSION_CAMERA);
            f.requestPermissions(CAMERA_PERMISSIONS, requestId);
            permissionAskedOnce.add(PERMISSION_CAMERA);
        }
    }

    public static void requestReadExternalStoragePermission(Fragment f, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_READ_EXTERNAL_STORAGE)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_READ_EXTERNAL_STORAGE) && !f.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Log.d(PermissionChecker.class.getSimpleName(), "Read external storage denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_READ_EXTERNAL_STORAGE));
        } else{
            setCurrentlyAsking(PERMISSION_READ_EXTERNAL_STORAGE);
            f.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, requestId);
            permissionAskedOnce.add(PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    public static void requestRecordAudioPermission(Fragment f, int requestId){
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_RECORD_AUDIO)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_RECORD_AUDIO) && !f.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
            Log.d(PermissionChecker.class.getSimpleName(), "Record audio denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_RECORD_AUDIO));
        } else{
            setCurrentlyAsking(PERMISSION_RECORD_AUDIO);
            f.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, requestId);
            permissionAskedOnce.add(PERMISSION_RECORD_AUDIO);
        }
    }

    public static void requestPhoneNumberPermission(Fragment f, int requestId) {
        // a request for this permission is still awaiting its answer
        if(isCurrentlyAskingPermissions(PERMISSION_READ_PHONE_NUMBER)){
            Log.d("Permission request called again before answer received");
            return;
        }

        if(permissionAskedOnce.contains(PERMISSION_READ_PHONE_NUMBER) && !f.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)){
            Log.d(PermissionChecker.class.getSimpleName(), "Read phone number denied with never ask again");
            EventService.getInstance().getEventBus().post(new PermissionBlockedEvent(PERMISSION_READ_PHONE_NUMBER));
        } else{
            setCurrentlyAsking(PERMISSION_READ_PHONE_NUMBER);
            f.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, requestId);
            permissionAskedOnce.add(PERMISSION_READ_PHONE_NUMBER);
        }
    }

    /**
     * Both camera request codes, 4 and 6, resolve to PERMISSION_CAMERA; any other unlisted code
     * gives PERMISSION_UNDEFINED.
     */
    @Permission
    public static int getPermissionIdByRequestId(int requestId){
        switch (requestId){
            case REQUEST_LOCATION:
                return PERMISSION_LOCATION;
            case REQUEST_BARRIER_CAMERA:
            case REQUEST_CAMERA:
                return PERMISSION_CAMERA;
            case REQUEST_READ_STORAGE:
                return PERMISSION_READ_EXTERNAL_STORAGE;
            case REQUEST_RECORD_AUDIO:
                return PERMISSION_RECORD_AUDIO;
            case REQUEST_READ_PHONE_NUMBER:
                return PERMISSION_READ_PHONE_NUMBER;
            default:
                return PERMISSION_UNDEFINED;

        }
    }

    /**
     * The reverse of getPermissionIdByRequestId for the default codes only; unknown ids give -1.
     * requestPermission then reaches no case, so -1 is never sent to the system.
     */
    public static int getRequestIdByPermissionId(@Permission int permission){
        switch (permission){
            case PERMISSION_LOCATION:
                return REQUEST_LOCATION;
            case PERMISSION_CAMERA:
                return REQUEST_CAMERA;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                return REQUEST_READ_STORAGE;
            case PERMISSION_RECORD_AUDIO:
                return REQUEST_RECORD_AUDIO;
            case PERMISSION_READ_PHONE_NUMBER:
                return REQUEST_READ_PHONE_NUMBER;
            default:
                return PERMISSION_UNDEFINED;
        }
    }

}
