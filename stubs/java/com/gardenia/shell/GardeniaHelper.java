/* Stand-in for the game engine shell's helper calls. */
package com.gardenia.shell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.gardenia.push.BasePushActivity;

public class GardeniaHelper {
    /** The engine's running activity. */
    public static BasePushActivity activity;

    /** The engine logs the user out and goes back to its login screen. */
    public static void changeAccount() {
        Log.d("GardeniaHelper", "changeAccount");
        activity.reset();
    }

    /** A dialog with the title and message whose button leaves the game. */
    public static void showExitDialog(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
