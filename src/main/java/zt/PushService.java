package zt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service handed to the push SDK at its start (PushManager.initialize), in which it runs. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
