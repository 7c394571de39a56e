/*
 * A started service that does no work; START_NOT_STICKY keeps the system from restarting it, and
 * null from onBind refuses binding.
 */
package cari.com.my;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GetNotiService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

}
