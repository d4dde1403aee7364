/*
 * Hosts the login screen. On create it locks orientation, picks a soft-keyboard mode by device
 * kind and places a single LoginFragment in the container. Key-up events go to that fragment
 * first. On Android TV, an unhandled Back key-down stops the app lifecycle observer and broadcasts
 * an app close. On stop it re-enables auto-select on the shared login controller and, when
 * auto-login is on but the user is not logged in, sets skip-IP-auto-login back to false.
 */
package com.symerex.client.connect.mobile.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.connect.component.ConnectComponentImpl;
import app.dialog.ErrorAlertDialog;
import platform.AppConfig;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.mobile.util.TabsHelper;

public class LoginActivity extends CoreBaseActivity {
    public static final String TAG = "LoginActivity";
    /**
     * Kept so key events can be routed to the fragment; it may be one restored by the fragment
     * manager rather than created here.
     */
    private LoginFragment mLoginFragment = null;
    
    /**
     * Intentionally empty: this screen does nothing when the language changes and logs no screen
     * views.
     */
    @Override
    public void refreshUI(String lang) {
	    }
    @Override
    public void logScreenView(String screenName) {
	    }
	/**
	 * No error callback is supplied for this screen; callers receive null.
	 */
	@Override
	public ErrorAlertDialog.ErrorCallback getOnErrorListener() {
		return null;
		}
    @Override
    public void onCreate(Bundle icicle) {
		TabsHelper.applyOrientationLock(this);
        // Mobile devices ask for the keyboard to be shown when the window opens; other device
        // types leave it to the system default.
        if (AppManager.isMobile()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
        super.onCreate(icicle);
        setContentView(R.layout.fragment_container_layout);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment into
        // the container, so it is looked up before one is created.
        mLoginFragment = (LoginFragment) fm.findFragmentById(R.id.fragment_container);
        // A new fragment is added only when none was restored from saved state.
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, mLoginFragment);
            ft.commit();
        }
        // Paired with the unsubscribe in onDestroy; dropping either side would leave the
        // subscription out of step with the activity's life.
        subscribeToDictionaryLanguageChangedObservable();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeToDictionaryLanguageChangedObservable();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when AppConfig has not marked Back as handled and the device is Android TV;
        // the event is still passed to super afterwards in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && !AppConfig.instance.backKeyHandled
            && AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
            // The close broadcast is sent only while the login fragment is attached to this
            // activity.
            if (mLoginFragment != null && mLoginFragment.isAdded()) {
                AppManager.lifecycle.getObserver().stop();
                ClientUtils.sendCloseAppBroadcast();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true only when the fragment consumes the key; otherwise default activity
        // handling runs.
        if ((mLoginFragment != null) && mLoginFragment.isAdded()) {
            boolean keyHandled = mLoginFragment.onKeyUp(keyCode, event);
            if (keyHandled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onStop() {
        super.onStop();

        // The cast assumes the app dependencies are a ConnectComponentImpl; any other type throws
        // ClassCastException here.
        ConnectComponentImpl appDeps = (ConnectComponentImpl) AppManager.appDependencies;

        appDeps.getLoginController().setAllowAutoSelect(true);
        // Resetting the skip flag only when auto-login is enabled and login has not completed
        // leaves a logged-in session's flag unchanged.
        if(ClientUtils.isAutologinEnabled() &&
                appDeps.getLoginController().getLoginStatus() != LoginStatus.LoggedIn) {
            appDeps.getLoginController().setSkipIpAutoLogin(false);
        }
    }
}
