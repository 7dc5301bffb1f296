/*
 * Uploads a photo for a booking's violation report on a background thread and reports the result
 * on the UI thread. uploadPicture starts an UploadThread, which opens a PUT connection to the
 * booking's violation image endpoint, streams the image scaled by ImageUtil as the raw body and
 * reads the status. Status 200 calls onUploadCompleted; any other status or any exception calls
 * onUploadError. The activity is used both to read the image and to post the callbacks.
 */
package com.belbetia.belbetia_api;

import android.app.Activity;
import android.net.Uri;

import com.belbetia.belbetia_app.utils.image.ImageUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViolationPictureUploadUtil {


    /**
     * Returns at once; the listener is called later on the activity's UI thread.
     */
    public static void uploadPicture(Activity activity, ServerResponseListener serverListener, String bookingId, Uri imageUri) {
        new UploadThread(activity, serverListener, bookingId, imageUri).start();
    }

    private static class UploadThread extends Thread {
        Activity activity;
        ServerResponseListener serverResponseListener;
        Uri imageUri;
        String bookingId;

        private UploadThread(Activity activity, ServerResponseListener serverListener, String bookingId, Uri imageUri) {
            this.activity = activity;
            this.serverResponseListener = serverListener;
            this.imageUri = imageUri;
            this.bookingId = bookingId;
        }

        @Override
        public void run() {

            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            try {
                String urlString = APIRequest.getApiUrlString() + "/bookings/" + bookingId + "/violation/image";
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // Only Authorization is set here; the custom headers that the Volley requests send
                // are not added.
                connection.setRequestProperty("Authorization", APIRequest.createAuthHeader());
                outputStream = new DataOutputStream(connection.getOutputStream());

                // ImageUtil writes the image bytes directly into the request body stream.
                ImageUtil.scaleImage(activity, imageUri, 800, outputStream);

                outputStream.flush();

                // Reading the response code completes the request. The message goes into a final
                // local so the posted Runnable can use it.
                int serverResponseCode = connection.getResponseCode();
                final String serverResponseMessage = connection.getResponseMessage();

                // Only exactly 200 counts as success; a 201 or 204 is reported through
                // onUploadError with the status message.
                if (serverResponseCode == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverResponseListener.onUploadCompleted(serverResponseMessage);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverResponseListener.onUploadError(serverResponseMessage);
                        }
                    });
                }

                outputStream.close();
            } catch (Exception e) {
                // Failures before a response, such as a failed connection or an unreadable image,
                // report the exception text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serverResponseListener.onUploadError(e.toString());
                    }
                });
            } finally {
                // Closes the stream and drops the connection on every path.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }


    }

    public interface ServerResponseListener {
        void onUploadCompleted(String message);
        void onUploadError(String message);
    }

}
