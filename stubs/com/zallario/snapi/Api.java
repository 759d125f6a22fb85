/*
 * Stand-in for the maker's sharing library, which can't be had here. Posting to Facebook, VK or
 * Twitter is a sign-in service and is not rebuilt: the post goes to Android's share sheet.
 */
package com.zallario.snapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;

public class Api {

    public interface Listener {

        public void onComplete(String output);

        public void onError(String error);
    }

    /**
     * Shares message and url as text in a chooser titled with the network's name. The image is
     * not carried by a text share.
     */
    public Api(Activity activity, Listener listener, String network, String url, String message, String image) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message + " " + url);
        if (!Arrays.asList("Facebook", "VK", "Twitter").contains(network)) {
            listener.onError("Unknown network: " + network);
        } else if (send.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError("No app can share to " + network);
        } else {
            activity.startActivity(Intent.createChooser(send, network));
            listener.onComplete("Shared to " + network);
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
