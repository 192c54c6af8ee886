/*
 * Fallback that clears the incoming-call lock some time after a ringing call started it. Each
 * start schedules a poll that waits three minutes, then every two seconds checks on the main
 * thread whether "tyakushin_call" and "myself_lock_tyuu" are both still true. When they are, it
 * cancels the timer and binds to LockService. The connection calls resetLockState(), unbinds and
 * stops this service, so one successful check ends the service.
 */
package jp.gartenia.android.applockpro;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class CallAutoHihyoujiService extends Service {
    /**
     * Created in onStartCommand, which runs on the main thread. The timer's task only posts to
     * this handler, so the preference checks and the bind run on the main thread, not on the Timer
     * thread.
     */
    Handler handler;
    Timer timer;
    private SharedPreferences prefs = null;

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

        prefs = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);

        try {
            handler = new Handler();
            // A new start replaces the poll of the previous one.
            if (timer != null) {
                timer.cancel();
            }
            // The first check comes after 3 * 60 * 1000 = 180000 ms, then every 2000 ms. Checking
            // continues until both flags are true or the service is destroyed.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {

                        public void run() {
                            // If the lock was already cleared elsewhere, this is false and the
                            // poll simply goes on to the next tick.
                            if (prefs.getBoolean("tyakushin_call",false) && prefs.getBoolean("myself_lock_tyuu",false))
                            {
                                try {
                                    // The timer is cancelled first so ticks already queued do not
                                    // lead to another bind; the bound flag also guards against
                                    // that.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    if (!bound) {
                                        bindLockService();
                                    }
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        }
                    });
                }
            }, 3 * 60 * 1000, 2000);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Not sticky: if the process is killed, the system does not restart the service, so the
        // poll is lost.
        return START_NOT_STICKY;
    }

    /**
     * The binder carries no methods; this service is driven only by start commands.
     */
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onRebind(Intent intent) {

    }

    /**
     * Returning true makes the system call onRebind for later binds instead of onBind.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }
}
