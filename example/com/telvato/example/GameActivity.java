/*
 * Example host: the game's main activity (Unity's, in a real game), forwarding its lifecycle to
 * the SDK as a game's activity does.
 */
package com.telvato.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telvato.sdk.TelvaToSDK;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContext runs before getSDK, so the SDK already holds this activity when it is first
        // asked for. onCreate is the only place the activity is passed; later callbacks reach the
        // SDK through instance().
        TelvaToSDK.setContext(this);
        TelvaToSDK.getSDK(this).onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start-side callbacks call super first, so the framework has done its part before the SDK
        // reacts. onRestart and onResume follow the same order.
        TelvaToSDK.instance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TelvaToSDK.instance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TelvaToSDK.instance().onResume();
    }

    @Override
    protected void onPause() {
        // Stop-side callbacks reverse the order: the SDK hears of the pause before the framework
        // handles it. onStop and onDestroy do the same.
        TelvaToSDK.instance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        TelvaToSDK.instance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TelvaToSDK.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the SDK starts arrive here. In AppUpdateTest the unknown-sources
        // setting returns through this call, and the install then continues.
        TelvaToSDK.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers, including the one for a microphone request made with this activity,
        // reach the SDK only through this forwarding.
        TelvaToSDK.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TelvaToSDK.instance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TelvaToSDK.instance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TelvaToSDK.instance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TelvaToSDK.instance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TelvaToSDK.instance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the press before super, whose default behaviour finishes the activity.
        TelvaToSDK.instance().onBackPressed();
        super.onBackPressed();
    }
}
