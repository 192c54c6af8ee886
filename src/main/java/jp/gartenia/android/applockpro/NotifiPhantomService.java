package jp.gartenia.android.applockpro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.b.af;

/**
 * Holds the foreground notification until LockService takes it over (LockService stops this
 * service once it sees it running). Unlike NotifiPhantomService2, it asks for no lock.
 */
public class NotifiPhantomService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        af.d builder = new af.d(this);
        builder.a(R.mipmap.icon_notifi);
        builder.b(-2);
        startForeground(999, builder.a());
        startService(new Intent(getApplicationContext(), LockService.class));
        return START_NOT_STICKY;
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
