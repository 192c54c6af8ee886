/*
 * Stops the lock through LockService, then ends itself. onStartCommand binds to LockService,
 * creating it if needed. Once connected, it calls stopLock, unbinds and calls stopSelf. The bound
 * flag keeps repeated start commands from binding twice and stops unbindLockService from unbinding
 * when nothing is bound.
 */
package jp.gartenia.android.applockpro;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class StopLockService extends Service {

	private boolean bound = false;
	private LockService lockService;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				lockService = ((LockService.LocalBinder) service).getService();
				lockService.stopLock();
				unbindLockService();
				stopSelf();
			} catch (Exception e) {

				e.getStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			lockService = null;
		}
	};

	void bindLockService() {
		bindService(new Intent(this, LockService.class), connection,
				Context.BIND_AUTO_CREATE);
		bound = true;
	}

	void unbindLockService() {
		if (bound) {
			unbindService(connection);
			bound = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (!bound)
				bindLockService();
		} catch (Exception e) {
			e.getStackTrace();
		}
		// START_NOT_STICKY means the system does not restart this service if it is killed before
		// finishing.
		return START_NOT_STICKY;
	}
	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, which does nothing, when clients bind
		// again.
		return true;
	}

}
