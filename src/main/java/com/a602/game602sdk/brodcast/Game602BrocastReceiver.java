/*
 * Turns the SDK's broadcasts into calls: onReceive reads the int extra action and calls the one
 * abstract method that matches it, which the game's subclass implements. The methods take no
 * arguments, so the intent's other extras are not passed on.
 */
package com.a602.game602sdk.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the SDK's events (Game602Sdk.setAction) and hands each to its method. */
public abstract class Game602BrocastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and, like any value outside 1 to 16, falls to default and
        // calls nothing. An intent with action 10, for example, calls paySucess.
        switch (intent.getIntExtra("action", 0)) {
            case 1: initSdkSucess(); break;
            case 2: initSdkFial(); break;
            case 3: loginSucess(); break;
            case 4: loginFial(); break;
            case 5: loginOutSucess(); break;
            case 6: loginOutFial(); break;
            case 7: exitSucess(); break;
            case 8: exitFial(); break;
            case 9: exitCancel(); break;
            case 10: paySucess(); break;
            case 11: payFial(); break;
            case 12: payCancel(); break;
            case 13: swichLogin(); break;
            case 14: upRoleInfor(); break;
            case 15: realNameSucess(); break;
            case 16: realNameFial(); break;
            default: break;
        }
    }

    protected abstract void initSdkSucess();

    protected abstract void initSdkFial();

    protected abstract void loginSucess();

    protected abstract void loginFial();

    protected abstract void loginOutSucess();

    protected abstract void loginOutFial();

    protected abstract void exitSucess();

    protected abstract void exitFial();

    protected abstract void exitCancel();

    protected abstract void paySucess();

    protected abstract void payFial();

    protected abstract void payCancel();

    protected abstract void swichLogin();

    protected abstract void upRoleInfor();

    protected abstract void realNameSucess();

    protected abstract void realNameFial();
}
