/*
 * Shows a reminder notification and closes at once, without showing a screen of its own. It picks
 * one of seven message strings at random, builds a notification that opens Launch when tapped, and
 * posts it under an ID read from the "NotificationCounter" preference. That counter is then
 * incremented, so the next reminder gets a new ID and is posted next to this one instead of
 * replacing it.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.util.Random;

public class NotifyBar extends Activity {

	/** Called when the activity is first created. */
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in this block is caught and logged, and the activity finishes either way.
        try {

            SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("cosmolabsartificialintelligence", Context.MODE_PRIVATE);
            // Defaults to 0 on the first run; the stored value is the ID for the next
            // notification.
            int notifyID = appSharedPrefs.getInt("NotificationCounter", 0);

            String contentTitle = getApplicationContext().getResources().getString(R.string.app_name);
            String contentText = ""; // reset
            Random rn = new Random();
            // The generator is reseeded with a value from 1000 to 1999, and resVal then falls in 1
            // to 7. For example, if nextInt(7) returns 2, resVal is 3 and notify_text3 is chosen.
            rn.setSeed(1000 + rn.nextInt(1000));
            int resVal = 1 + rn.nextInt(7);
            switch (resVal)
            {
                case 1:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text);
                    break;
                case 2:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text2);
                    break;
                case 3:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text3);
                    break;
                case 4:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text4);
                    break;
                case 5:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text5);
                    break;
                case 6:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text6);
                    break;
                case 7:
                    contentText = getApplicationContext().getResources().getString(R.string.notify_text7);
                    break;
                default:
                    break;
            }

            Intent notificationIntent = new Intent(this.getApplicationContext(), Launch.class);
            // FLAG_CANCEL_CURRENT cancels any existing equal PendingIntent before the new one is
            // made, so a tap uses this fresh intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                    notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Resources res = getApplicationContext().getResources();
            Notification.Builder builder = new Notification.Builder(getApplicationContext());

            // Auto-cancel removes the notification when it is tapped, and the ticker shows the
            // same text as the body.
            builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon)).setTicker(contentText)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(contentTitle)
                    .setContentText(contentText);

            Notification n = builder.build();

            // The pattern is in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
            n.vibrate = new long[] { 100, 250, 100, 500 };
            nm.notify(notifyID, n);

            SharedPreferences.Editor appSharedPrefsEdit = appSharedPrefs.edit();
            // Written only after notify() returns, since an exception above skips this step and
            // leaves the counter unchanged.
            appSharedPrefsEdit.putInt("NotificationCounter",notifyID+1);
            appSharedPrefsEdit.apply();

        } catch (Exception e) {
            BitmapUtils.logAi("Notify Error", String.valueOf(e));
        }
        // Finishing here, outside the try, closes the activity whether or not the notification was
        // posted.
        finish();

	}
}
