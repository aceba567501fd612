/*
 * Main screen: a ViewPager of five fragments driven by a bottom tab bar, plus Bluetooth enable
 * handling. Selecting a page records a global page type, calls quitFrag on the previous fragment
 * and dealAfterFragSelected on the new one, and keeps the record page and music playback apart.
 * The activity observes BLEModel so it can re-check Bluetooth once the service binds. On destroy
 * it detaches, shuts BLEModel down and unbinds and stops the BLE service.
 */
package com.quadalor.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quadalor.Utils.LogUtils;
import com.quadalor.adapter.MainPagerAdapter;
import com.quadalor.fragment.BaseFragment;
import com.quadalor.fragment.DeviceFragment;
import com.quadalor.fragment.LampFragment;
import com.quadalor.fragment.ModeFragment;
import com.quadalor.fragment.MusicFragment;
import com.quadalor.fragment.RecordFragment;
import com.quadalor.interfaces.BLEObserver;
import com.quadalor.model.BLEModel;
import com.quadalor.model.MusicServiceManager;
import com.quadalor.service.BluetoothLeService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.lorvoro.loveme.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,BLEObserver {
	
	private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * 蓝牙交互Request
	 */
	private final static int REQUEST_ENABLE_BT = 1;
	
	public static enum PAGE_TYPE{
		MUSIC_PAGE,
		RECORD_PAGE,
		OTHER_PAGE,
	}
	
	//当前选中的页面
	public static PAGE_TYPE g_CurSelectPageType = PAGE_TYPE.OTHER_PAGE;

	private ViewPager mPager;
	private MainPagerAdapter adapter;
	/**
	 * -1 means no page chosen yet, so the first onPageSelected skips quitFrag.
	 */
	int oldChoiceIndex = -1;
	/**
	 * The four lists are parallel: index i in each refers to the same tab (device, lamp, music,
	 * mode, record), filled in that order by initView.
	 */
	private final ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private final ArrayList<View> tabList = new ArrayList<View>();
	private final ArrayList<View> tabImgList = new ArrayList<View>();
	private final ArrayList<View> tabTextList = new ArrayList<View>();
	
	/**
	 * Refetched from the application on each checkBLE call; null until the service is bound.
	 */
	private BluetoothLeService mBle = null;
    // 是否正在请求开启蓝牙
	private boolean isDuringSetBLE = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LogUtils.i(TAG, "onCreate");
		//检测是否有版本更新
		UmengUpdateAgent.update(this);
		//为了显示日志，打开调试模式
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		// Attached before checkBLE so the later service-connected callback reaches this activity
		// even if checkBLE finds no service yet.
		BLEModel.getInstance().attach(this);
		this.checkBLE();
		initView();
		
	}
	
	// 初始化vidpager
	private void initView() {
		// The add order fixes page indices, and onPageSelected relies on index 2 being music and 4
		// being RecordFragment.
		fragmentList.add(new DeviceFragment());
		fragmentList.add(new LampFragment());
		fragmentList.add(new MusicFragment());
		fragmentList.add(new ModeFragment());
		fragmentList.add(new RecordFragment());
		this.tabList.add(findViewById(R.id.barDeviceLayout));
		this.tabList.add(findViewById(R.id.barlightLayout));
		this.tabList.add(findViewById(R.id.barmusicLayout));
		this.tabList.add(findViewById(R.id.barmodeLayout));
		this.tabList.add(findViewById(R.id.barRecordLayout));
		this.tabImgList.add(findViewById(R.id.barDeviceImg));
		this.tabImgList.add(findViewById(R.id.barlightImg));
		this.tabImgList.add(findViewById(R.id.barmusicImg));
		this.tabImgList.add(findViewById(R.id.barmodeImg));
		this.tabImgList.add(findViewById(R.id.barRecordImg));
		this.tabTextList.add(findViewById(R.id.barDeviceText));
		this.tabTextList.add(findViewById(R.id.barlightText));
		this.tabTextList.add(findViewById(R.id.barmusicText));
		this.tabTextList.add(findViewById(R.id.barmodeText));
		this.tabTextList.add(findViewById(R.id.barRecordText));
		// All tabs share this activity as click listener; onClick maps the clicked view back to
		// its index.
		for(int i=0; i<tabList.size(); i++){
			tabList.get(i).setOnClickListener(this);
		}
		
		adapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(adapter);
		// Called directly so page 0 gets the same selection handling, tab highlighting and page
		// type as a swipe would give.
		onPageSelected(0);
	}
	
	public ViewPager getMyViewPager(){
		return this.mPager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 gives MUSIC_PAGE, 4 gives RECORD_PAGE, and 0, 1 or 3 give
		// OTHER_PAGE.
		if (position == 2){
			g_CurSelectPageType = PAGE_TYPE.MUSIC_PAGE;
		}else if(position == 4){
			g_CurSelectPageType = PAGE_TYPE.RECORD_PAGE;
		}else{
			g_CurSelectPageType = PAGE_TYPE.OTHER_PAGE;
		}
		if(this.oldChoiceIndex != -1){
			fragmentList.get(oldChoiceIndex).quitFrag();
		}
		oldChoiceIndex = position;
		fragmentList.get(position).dealAfterFragSelected();
		// On any page but record, the record fragment is told to quit (the cast relies on index
		// 4); selecting record stops music playback through MusicServiceManager.
		if(position != 4){
			((RecordFragment)(fragmentList.get(4))).quitThisFrag();
		}else{
            MusicServiceManager.getInstance().stop();
        }
		updateTabSelectedState(position);
	}
	
	private void updateTabSelectedState(int page){
		// Indexes tabTextList with the same i, so both lists must be the same size as tabImgList.
		for(int i=0; i<this.tabImgList.size(); i++){
			if(page == i){
				tabImgList.get(i).setSelected(true);
				tabTextList.get(i).setSelected(true);
			}else{
				tabImgList.get(i).setSelected(false);
				tabTextList.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		for(int i=0; i<tabList.size(); i++){
			if(v == tabList.get(i)){
				// false skips the scroll animation; when the page changes, the pager calls
				// onPageSelected, which does the selection work.
				mPager.setCurrentItem(i, false);
				return;
			}
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onDestroy() {
		// Detach first so BLEModel stops calling back into this closing activity, then shut
		// BLEModel and the service down.
		BLEModel.getInstance().detach(this);
		BLEModel.getInstance().onDestroy();
		CustomApplication app = (CustomApplication)getApplication();
     	app.unBindAndStopBleService();
        super.onDestroy();
    }
	
	public boolean checkBLE(){
		boolean isBleEnable = false;
		CustomApplication app = (CustomApplication)getApplication();
     	mBle = app.getBleService();
     	// Cases: service bound, adapter off and no request pending starts the enable dialog and
     	// returns false; adapter on returns true; no service, or a request already pending,
     	// returns false with no action.
     	if(mBle!=null && !mBle.adapterEnabled() && !isDuringSetBLE){
			isDuringSetBLE = true;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    	}else if(mBle!=null && mBle.adapterEnabled()){
    		isBleEnable = true;
    	}
		return isBleEnable;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_ENABLE_BT:
				// Clearing the flag lets checkBLE ask again later; a cancel finishes this activity
				// and returns without calling super.
				isDuringSetBLE = false;
				if (resultCode == Activity.RESULT_CANCELED)
				{
					finish();
					return;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBleServiceConnection() {
		// Re-runs the check now that getBleService can return a bound service, since the check in
		// onCreate may have found none.
		this.checkBLE();
	}

	/**
	 * The remaining BLE events need no action in this activity.
	 */
	@Override
	public void onBleServiceDisconnected() {
		
	}

	@Override
	public void onBleScanEnd() {
		
	}

	@Override
	public void onBleDeviceFound(BluetoothDevice device) {
		
	}

	@Override
	public void onBleGattConnected(String address) {

	}

	@Override
	public void onBleGattDisconnected(String address) {

	}

	@Override
	public void onBleServiceDiscovered(String address,List<BluetoothGattService> gattServices) {

	}

	@Override
	public void onBleReadSuccess(String address, String uuidPrefix, byte[] value) {

	}

	@Override
	public void onBleWriteSuccess(String address, String uuidPrefix, byte[] value) {

	}

	@Override
	public void onBleCharacteristicChanged(String address,String uuidPrefix, byte[] value) {

	}
}
