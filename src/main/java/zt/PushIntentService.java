package zt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service handed to the push SDK for its messages (PushManager.registerPushIntentService). */
public class PushIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
