/*
 * A short-lived helper that binds to LockService, calls resetLockState() once the connection
 * arrives, then unbinds and stops itself. A start binds only when no bind is pending, so repeated
 * starts before the connection arrives share one reset. Its own binder carries no methods.
 */
package jp.gartenia.android.applockpro;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class LockChangeToHihyoujiService extends Service {

    /**
     * Set as soon as bindService is called and cleared only by unbindLockService, so it covers the
     * time spent waiting for the connection.
     */
    private boolean bound = false;

    private LockService lockService;
    private ServiceConnection lockConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try {
                //サービス接続
                lockService = ((LockService.LocalBinder) service).getService();
                // The reset runs while this binding still holds LockService. After the unbind, a
                // LockService that only this bind created may be destroyed.
                lockService.resetLockState();
                unbindLockService();
                stopSelf();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            //サービス切断
            lockService = null;
        }
    };

    void bindLockService()
    {
        //サービス連携開始
        Intent intent = new Intent(this, LockService.class);
        // BIND_AUTO_CREATE creates LockService if needed. The reset happens later, in
        // lockConnection, not during this call.
        bindService(intent, lockConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    void unbindLockService()
    {
        if (bound)
        {
            //サービス連携終了
            unbindService(lockConnection);
            bound = false;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (!bound)
            {
                bindLockService();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Not sticky: if the process dies before the connection arrives, the reset is not retried.
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onRebind(Intent intent) {

    }

    public boolean onUnbind(Intent intent) {
        return true;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }
}
