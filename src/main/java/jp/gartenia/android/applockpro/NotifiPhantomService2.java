/*
 * Runs as a foreground service with a minimum-priority notification and, on each start command,
 * asks LockService to show the lock for this app's own package. onStartCommand calls
 * startPhantomNotification, which builds the notification, calls startForeground with id 999 and
 * then starts LockService with extras. onDestroy removes the notification via
 * stopForeground(true).
 */
package jp.gartenia.android.applockpro;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotifiPhantomService2 extends Service {

    NotificationCompat.Builder builder;
    Intent lockIntent;
    PendingIntent pendingIntent;

    public void startPhantomNotification(){
        try {
            builder = null;
            lockIntent = null;
            pendingIntent = null;
        }catch (Exception e){e.getStackTrace();}

            builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.icon_notifi);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            Notification notification = builder.build(); // この通知がApplockのフォアグランドになる
            // Because every start uses the same id 999, a new notification replaces the earlier
            // one rather than adding another.
            startForeground(999, notification);

        Intent intent = new Intent(getApplicationContext(), LockService.class);
        intent.putExtra("lock_hyouji", true);
        intent.putExtra("phantom2", true);
        intent.putExtra("packagename","jp.gartenia.android.applockpro");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startPhantomNotification();

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return START_NOT_STICKY;

    }
    /**
     * Cons
     */
    public NotifiPhantomService2() {

    }
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

    }

    /**
     * Destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);

    }
}
