/*
 * On each start command, puts itself in the foreground with a minimum-priority notification under
 * id 999, then searches the running-service list and starts LockService only if LockService is
 * absent. START_NOT_STICKY keeps the system from restarting it after its process is killed.
 * onDestroy drops the foreground and removes the notification.
 */
package jp.gartenia.android.applockpro;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Holds the foreground notification until LockService takes it over (LockService stops this
 * service once it sees it running). Unlike NotifiPhantomService2, it asks for no lock, and it
 * starts LockService only when that is not running yet: a start without a lock request would hide
 * the lock that LockService is showing.
 */
public class NotifiPhantomService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.icon_notifi);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // The foreground comes first, so the notification already exists when LockService finds
        // this service running.
        startForeground(999, builder.build());
        if (!isLockServiceRunning()) {
            startService(new Intent(getApplicationContext(), LockService.class));
        }
        return START_NOT_STICKY;
    }

    private boolean isLockServiceRunning() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service. The class name is matched as a
            // literal string, so it must follow any rename of LockService.
            for (ActivityManager.RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE)) {
                if (rsi.service.getClassName().equals("jp.gartenia.android.applockpro.LockService")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // An exception counts as not running, so LockService is then started.
        return false;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
