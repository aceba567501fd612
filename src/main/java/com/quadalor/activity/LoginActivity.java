/*
 * Splash screen that shows the login layout and, one second later, opens MainActivity a single
 * time.
 */
package com.quadalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvoro.loveme.R;

public class LoginActivity extends Activity {
	private final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Guard flag: once set, later enterApp calls do nothing, so MainActivity is started at most
	 * once per instance.
	 */
	private boolean isAlreadyEnterApp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// The Handler belongs to the main thread, so enterApp runs on the UI thread 1000 ms later;
		// this activity is not finished afterwards.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				enterApp();
			}
		}, 1000); // 延时1秒
	}
	
	private void initView(){
		
	}
	
	private void enterApp() {  
        if(!isAlreadyEnterApp){  
        	isAlreadyEnterApp = true;
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);  
            startActivity(intent);  
        }  
    }
}
