/*
 * Demo screen that wires seven buttons to calls into the ReYun analytics SDK, each button
 * reporting one kind of event. The SDK is set up once in onCreate with a fixed key. The exit_sdk
 * button ends the SDK, then closes the screen.
 */
package com.example.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.reyun.common.ReYunConst;
import com.reyun.sdk.ReYun;
import com.sephxr.vkr.le.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Debug logging is switched on before the SDK is initialized below, so that first call is
		// logged too.
		ReYunConst.DebugMode = true;//debug  log开关
		setContentView(R.layout.activity_main);
		findViewById(R.id.exit_sdk).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.payment).setOnClickListener(this);
		findViewById(R.id.event).setOnClickListener(this);
		findViewById(R.id.quest).setOnClickListener(this);
		findViewById(R.id.economy).setOnClickListener(this);
		
		//初始化代码
		ReYun.initWithKeyAndChannelId(getApplicationContext(),"test");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process whenever this activity is destroyed, so nothing started by the
		// SDK keeps running afterwards.
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// One listener serves all seven buttons, so each button is told apart only by its view id.
		switch (v.getId()) {
		case R.id.exit_sdk:
			// The SDK is ended before finish(), and finish() leads to onDestroy, which then ends
			// the process.
			ReYun.exitSdk();//结束sdk
			finish();
			break;
		case R.id.login:
			//设置 登录事件
			ReYun.setLoginWithAccountID(null, 10, null, null, null, null);
			break;
		case R.id.register:
			//设置 注册事件
			ReYun.setRegisterWithAccountID(null, null, null, null, null, null);
			break;
		case R.id.quest:
			//设置任务事件 
			ReYun.setQuest(null, null, null);
			break;
		case R.id.economy:
			//设置虚拟币经济系统事件
			ReYun.setEconomy(null, 10, 200.0F);
			break;
		
		case R.id.payment://设置 支付事件
			ReYun.setPayment(null, null, null, 0.0F, 0.0F, null, 0, 0);
			break;
		case R.id.event://设置 自定义事件
			ReYun.setEvent(null, null);
			
		default:
			break;
		}
	}
}
