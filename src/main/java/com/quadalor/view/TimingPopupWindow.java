/*
 * A full-screen popup edits a light-on time, a light-off time and an optional track to start with
 * the light-on time, and writes them to every connected lamp over Bluetooth. getInstance hands out
 * one shared window per Activity. The constructor fills both time records from the last connected
 * lamp's cached data, then opens the picker on the light-on time. Tapping a row picks which record
 * the 24-hour TimePicker edits, onTimeChanged writes picker values back into it, and Save encodes
 * each record into a 9-byte command. Showing and dismissing run a background fade together with a
 * slide of the inner panel, and the window only really closes when the slide-out ends.
 */
package com.quadalor.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.TimeUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.adapter.MusicListAdapterForTiming;
import com.quadalor.animation.TweensAnimCallBack;
import com.quadalor.animation.TweensAnimation;
import com.quadalor.data.Constants;
import com.quadalor.data.LampInfo;
import com.quadalor.data.MusicData;
import com.quadalor.data.SyncArrayList;
import com.quadalor.data.TimeData;
import com.quadalor.data.TimeMusicData;
import com.quadalor.interfaces.OnMusicLoadListener;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;
import com.quadalor.model.MusicDataModel;
import com.lorvoro.loveme.R;

public class TimingPopupWindow extends PopupWindow implements TimePicker.OnTimeChangedListener, android.view.View.OnClickListener,
OnMusicLoadListener, AdapterView.OnItemClickListener{

	private final String TAG = TimingPopupWindow.class.getSimpleName() ;

	/**
	 * Guards creation and replacement of sInstance so concurrent getInstance calls end up with one
	 * window.
	 */
	private static Object		sGlobalLock = new Object();
	private static TimingPopupWindow sInstance;

	private TweensAnimation alphaInAnim = null;
	private TweensAnimation alphaOutAnim = null;
	private final int ANIM_DURING_TIME = 230;

	private ColorDrawable backgroundDrawable;
	private Activity context;
	private View mMenuView ;
	private LinearLayout timingLayout;

	/**
	 * Chooses the record onTimeChanged writes to: true for the light-off time, false for the
	 * light-on time; only choiceTimeType sets it.
	 */
	private boolean isSettingCloseTime = true ;
	private TimePicker timePicker ;
	private TextView close_light_time;
	private TextView open_light_time;

	private TimeData openLightTimeData ;
	private TimeData closeLightTimeData ;

	private RelativeLayout closeTimeSetLayout ;
	private RelativeLayout openTimeSetLayout ;

	private ImageView closeTimeSwitchBtn ;
	private ImageView openTimeSwitchBtn ;

	private RelativeLayout startMusicLayout ;

	private ListView listView ;

	private ImageView startMusicSwitchBtn ;

	/**
	 * Track choice sent with the light-on command; musicId holds a row index of the music list,
	 * set by onItemClick and checked against the adapter count when read back.
	 */
	private TimeMusicData timeMusicDataForOpenLight ;

	/**
	 * One-shot gate for dealValueUpdate: set just before lamp data is applied or requested,
	 * cleared on the next call, so a call with no prior request is ignored.
	 */
	private boolean isRunDealValueUpdateFun = false ;

	private MusicListAdapterForTiming musicAdapter ;

	private final MyProgressDialog progressDialog = new MyProgressDialog();


	private TimingPopupWindow(Activity context) {
		super(context);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);

		// Alpha starts at 0 so the dimmed backdrop is invisible until the fade-in raises it.
		backgroundDrawable =new ColorDrawable(0x44000000);
		backgroundDrawable.setAlpha(0);
		setBackgroundDrawable(backgroundDrawable);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.timing_popup_window, null);

		setContentView(mMenuView);
		
		// A touch released on the root view, which only gets events no child consumed, runs the
		// animated dismiss; returning true keeps the whole gesture here.
		mMenuView.setOnTouchListener(new View.OnTouchListener(){
	        
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
					dismiss();
	            return true;
	        }});

		timingLayout = (LinearLayout) mMenuView.findViewById(R.id.timingLayout);

		closeTimeSwitchBtn = (ImageView) mMenuView.findViewById(R.id.closeTimeSwitchBtn) ;
		openTimeSwitchBtn = (ImageView) mMenuView.findViewById(R.id.openTimeSwitchBtn) ; 
		startMusicSwitchBtn = (ImageView) mMenuView.findViewById(R.id.startMusicSwitchBtn) ; 

		closeTimeSwitchBtn.setOnClickListener(this) ; 
		openTimeSwitchBtn.setOnClickListener(this) ; 
		startMusicSwitchBtn.setOnClickListener(this);

		mMenuView.findViewById(R.id.cancelBtn).setOnClickListener(this) ; 
		mMenuView.findViewById(R.id.saveBtn).setOnClickListener(this) ; 

		closeTimeSetLayout  = (RelativeLayout) mMenuView.findViewById(R.id.closeTimeSetLayout)  ;
		openTimeSetLayout = (RelativeLayout) mMenuView.findViewById(R.id.openTimeSetLayout) ; 
		startMusicLayout = (RelativeLayout) mMenuView.findViewById(R.id.startMusicLayout);

		listView = (ListView) mMenuView.findViewById(R.id.listView) ;

		closeTimeSetLayout.setOnClickListener(this) ; 
		openTimeSetLayout.setOnClickListener(this) ; 
		startMusicLayout.setOnClickListener(this);

		timePicker = (TimePicker) mMenuView.findViewById(R.id.timepicker) ;
		close_light_time = (TextView) mMenuView.findViewById(R.id.close_light_time) ;
		open_light_time = (TextView) mMenuView.findViewById(R.id.open_light_time) ;

		timePicker.setIs24HourView(true);
		
		this.openLightTimeData = new TimeData(TimeData.TYPE.OPEN_LIGHT_TIME);
		this.closeLightTimeData = new TimeData(TimeData.TYPE.CLOSE_LIGHT_TIME);
		
		timeMusicDataForOpenLight = new TimeMusicData();
		
		MusicDataModel.getInstance().addMusicListener(this) ; 

		// m_MusicFileList and tmpMusicIdBytes are declared further down, but as field initializers
		// they exist before this constructor body runs. The adapter must exist before
		// updateMusicList, which refreshes it.
		musicAdapter = new MusicListAdapterForTiming(context , m_MusicFileList.getDataList() ,listView);
		listView.setAdapter(musicAdapter);

		listView.setOnItemClickListener(this);
		
		updateMusicList();

		// Loads times only from cached lamp data, with no Bluetooth read, so the picker opened by
		// choiceTimeType(false) already shows the stored light-on time.
		updateUiOfTimeSettingWithoutReadLamp() ;

		choiceTimeType(false);

	}

	/**
	 * The window is built with the Activity passed in. Later calls with that Activity return it
	 * unchanged; another Activity gets a new window, and the old one stops listening for music.
	 */
	public static TimingPopupWindow getInstance(Activity context){
		synchronized (sGlobalLock) {
			// When rebuilding for a different Activity, the old window is first unregistered so
			// the music model stops calling it back.
			if (sInstance == null || sInstance.context != context) {
				if (sInstance != null) {
					MusicDataModel.getInstance().removeMusicListener(sInstance);
				}
				sInstance = new TimingPopupWindow(context);
			}
			return sInstance;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The panel stays hidden until the slide-in starts; the 20 ms post lets the popup attach
		// before animations start on its views.
		timingLayout.setVisibility(View.INVISIBLE);
		mMenuView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startBgAlphaInAnim();
				startMenuExpandAnim();
			}
		}, 20);

	}

	
	@Override
	public void dismiss() {
		startBgAlphaOutAnim();
		startMenuCloseAnim();
	}

	/**
	 * Built once and reused. interpolatedTime runs linearly from 0 to 1 over 230 ms, so alpha is
	 * 255*t; for example, t = 0.5 gives 127. Clearing first stops a fade-out still running on the
	 * same view.
	 */
	private void startBgAlphaInAnim(){
		if(alphaInAnim == null){
			alphaInAnim =new  TweensAnimation(new TweensAnimCallBack() {

				@Override
				public void callBack(float interpolatedTime,Transformation t) {
					backgroundDrawable.setAlpha((int) (255*interpolatedTime));
					setBackgroundDrawable(backgroundDrawable);
				}
			});
			alphaInAnim.setDuration(ANIM_DURING_TIME);
			alphaInAnim.setInterpolator(new LinearInterpolator());
		}
		mMenuView.clearAnimation();
		mMenuView.startAnimation(alphaInAnim);
	}

	private void startMenuExpandAnim() {
		Animation menuExpandAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
		menuExpandAnim.setInterpolator(new LinearInterpolator());
		menuExpandAnim.setDuration(ANIM_DURING_TIME);
		menuExpandAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				timingLayout.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		timingLayout.clearAnimation();
		timingLayout.startAnimation(menuExpandAnim);
	}

	private void startBgAlphaOutAnim(){
		if(alphaOutAnim == null){
			alphaOutAnim =new  TweensAnimation(new TweensAnimCallBack() {

				@Override
				public void callBack(float interpolatedTime,Transformation t) {
					// Mirror of the fade-in: t = 0.5 gives 255 - 127 = 128, reaching 0 at the end.
					backgroundDrawable.setAlpha(255-(int) (255*interpolatedTime));

					setBackgroundDrawable(backgroundDrawable);
				}
			});
			alphaOutAnim.setDuration(ANIM_DURING_TIME);
			alphaOutAnim.setInterpolator(new LinearInterpolator());
		}
		mMenuView.clearAnimation();
		mMenuView.startAnimation(alphaOutAnim);
	}

	
	/**
	 * PopupWindow.dismiss is only called in onAnimationEnd, after the panel has been hidden.
	 */
	private void startMenuCloseAnim() {
		Animation menuCloseAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
		menuCloseAnim.setInterpolator(new LinearInterpolator());
		menuCloseAnim.setDuration(ANIM_DURING_TIME);
		menuCloseAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				timingLayout.setVisibility(View.INVISIBLE);
				TimingPopupWindow.super.dismiss();
			}
		});
		timingLayout.clearAnimation();
		timingLayout.startAnimation(menuCloseAnim);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Picker changes go to whichever record choiceTimeType last selected, then all labels and
		// switches are redrawn from the data.
		if(isSettingCloseTime){
			closeLightTimeData.hour = hourOfDay ;
			closeLightTimeData.min = minute ;  			
		}else{
			openLightTimeData.hour = hourOfDay ;
			openLightTimeData.min = minute ;  			
		}
		updateTimeLayout() ;	
	}


	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn : 
			dismiss() ;
			break ; 
		case R.id.saveBtn :

			// The light-off command goes first because saveCloseTimeSetting also pushes the
			// phone's time to lamps not yet synced. Both writes happen on every tap; the guard
			// below only keeps a single pending close, which shuts the dialog and the window after
			// 800 ms.
			saveCloseTimeSetting() ;
			saveOpenTimeSetting() ;

			if(!progressDialog.isShowing()){
				progressDialog.show(context, 
						this.context.getString(R.string.hint), this.context.getString(R.string.saving));

				mMenuView.findViewById(R.id.saveBtn).postDelayed(new Runnable() {

					@Override
					public void run() {
						progressDialog.close() ; 
						dismiss();
					}
				}, 800);
			}
				

			break ;
		case R.id.openTimeSetLayout : 
			choiceTimeType(false);
			break ;
		case R.id.openTimeSwitchBtn : 
			// Each switch flips its own selected state and its record's isEnable together, so
			// updateTimeLayout later redraws the same state.
			if(openTimeSwitchBtn.isSelected()){
				openTimeSwitchBtn.setSelected(false);

				openLightTimeData.isEnable = false ;
			}else{
				openTimeSwitchBtn.setSelected(true);

				openLightTimeData.isEnable = true ;
			}
			break ;
		case R.id.closeTimeSetLayout : 
			choiceTimeType(true);
			break ; 
		case R.id.closeTimeSwitchBtn : 
			if(closeTimeSwitchBtn.isSelected()){
				closeTimeSwitchBtn.setSelected(false);
				closeLightTimeData.isEnable = false ;
			}else{
				closeTimeSwitchBtn.setSelected(true);
				closeLightTimeData.isEnable= true ;
			}
			break ; 
		case R.id.startMusicLayout :
			// Tapping the music row swaps the picker for the track list.
			showTimepicker(false);  
			break ;
		case R.id.startMusicSwitchBtn : 
			if(startMusicSwitchBtn.isSelected()){
				startMusicSwitchBtn.setSelected(false);
				timeMusicDataForOpenLight.isEnable = false ;
			}else{
				startMusicSwitchBtn.setSelected(true);
				timeMusicDataForOpenLight.isEnable = true ;

				// Turning music on also shows the list so a track can be picked; turning it off
				// leaves the view as it is.
				showTimepicker(false);
			}

			break ;
		}

	}

	/**
	 * The picker and the track list share one place, and exactly one of them is visible.
	 */
	private void showTimepicker(boolean isShow){
		mMenuView.findViewById(R.id.timepicker).setVisibility(isShow?View.VISIBLE:View.GONE);
		mMenuView.findViewById(R.id.listView).setVisibility(isShow?View.GONE:View.VISIBLE);
	}

	private void choiceTimeType(boolean isCloseTime ){

		showTimepicker(true);
		// Detaching the listener stops the setCurrentHour and setCurrentMinute calls below from
		// reaching onTimeChanged as if the user had edited a record; it is reattached at the end.
		timePicker.setOnTimeChangedListener(null);

		// Must be set before the listener is reattached so later edits land in the chosen record.
		this.isSettingCloseTime = isCloseTime ;


		if(isCloseTime ){
			close_light_time.setSelected(true);
			open_light_time.setSelected(false);
			timePicker.setCurrentHour(closeLightTimeData.hour);
			timePicker.setCurrentMinute(closeLightTimeData.min);
		}else{
			close_light_time.setSelected(false);
			open_light_time.setSelected(true);
			timePicker.setCurrentHour(openLightTimeData.hour);
			timePicker.setCurrentMinute(openLightTimeData.min);
		}

		timePicker.setOnTimeChangedListener(this);


	}

	private void updateTimeLayout(){
		LogUtils.i(TAG, "updateTimeLayout") ;

		//更新时间选择UI
		open_light_time.setText(TimeUtils.TimeFormat(openLightTimeData.hour) + ":" + TimeUtils.TimeFormat(openLightTimeData.min));
		// Hours and minutes are each formatted with TimeUtils.TimeFormat and joined with a colon;
		// the three switches are then set from the isEnable flags.
		close_light_time.setText(TimeUtils.TimeFormat(closeLightTimeData.hour) + ":" + TimeUtils.TimeFormat(closeLightTimeData.min));

		openTimeSwitchBtn.setSelected(openLightTimeData.isEnable) ; 
		closeTimeSwitchBtn.setSelected(closeLightTimeData.isEnable) ;
		startMusicSwitchBtn.setSelected(timeMusicDataForOpenLight.isEnable);

	}	

	/**
	 * Sends Constants.getCurTimeByte() to each connected lamp whose address is not a key of
	 * alreadySyncTimeLamp. Null entries are skipped, nothing is sent when no lamp is connected,
	 * and this method adds no addresses to that map.
	 */
	private void syncLampTime(){
		// 同步手机当前时间到台灯
		final SyncArrayList<BluetoothDevice> lampList = 
				BLEModel.getInstance().getConnectLamps();
		if (lampList == null || lampList.size() == 0) {
			return;
		}
		for (int i = 0; i < lampList.size(); i++) {
			BluetoothDevice deviceInfo = lampList.get(i);
			if (deviceInfo == null) {
				continue;
			}

			if (DataModel.getInstance().alreadySyncTimeLamp.containsKey(deviceInfo.getAddress())) {
				continue;
			}
			BLEModel.getInstance().notifyWrite(
					deviceInfo.getAddress(),
					"F000FFA6-0451-4000-B000-000000000000",
					Constants.getCurTimeByte());
		}

	}

	/**
	 * Command layout: byte 0 selects the record (0x00 here, 0x01 for light-off), byte 1 is 'E'
	 * when enabled or 'D' otherwise, bytes 2 and 3 are minute then hour, byte 4 is 'O', and bytes
	 * 5 and 6 are the first two bytes of Utils.intToBytes. Bytes 7 and 8 are zero. Example:
	 * enabled at 07:30 starts 0x00, 'E', 30, 7, 'O'.
	 */
	private void saveOpenTimeSetting(){

		byte[] temp = new byte[9];

		temp[0] = 0x00;

		temp[1] = openLightTimeData.isEnable?"E".getBytes()[0]:"D".getBytes()[0];
		temp[2] = (byte)openLightTimeData.min;
		temp[3] = (byte)openLightTimeData.hour;

		//音乐


		temp[4] = "O".getBytes()[0] ;
		// With music off, bytes 5 and 6 come from intToBytes(65535) instead of the track index.
		if(timeMusicDataForOpenLight.isEnable){
			byte[] idByte = Utils.intToBytes(timeMusicDataForOpenLight.musicId) ;
			temp[5] = idByte[0];
			temp[6] = idByte[1] ;
		}else{
			byte[] idByte = Utils.intToBytes(65535) ;
			temp[5] = idByte[0];
			temp[6] = idByte[1] ;
		}

		temp[7]=0x00;
		temp[8]=0x00;
		
		writeInfo(temp,"F000FFA7-0451-4000-B000-000000000000");
	}
	
	private void saveCloseTimeSetting(){
		syncLampTime();
		
		byte[] temp = new byte[9];

		temp[0] = 0x01 ;

		temp[1]=closeLightTimeData.isEnable?"E".getBytes()[0]:"D".getBytes()[0];
		temp[2]=(byte)closeLightTimeData.min;
		temp[3]=(byte)closeLightTimeData.hour;

		//音乐
		temp[4] = "C".getBytes()[0] ;


		// The light-off record carries no track choice; it always sends the bytes of
		// intToBytes(65535).
		byte[] idByte = Utils.intToBytes(65535) ; 
		temp[5] = idByte[0];
		temp[6] = idByte[1] ;



		temp[7]=0x00;
		temp[8]=0x00;

		writeInfo(temp,"F000FFA7-0451-4000-B000-000000000000");
	}

	/**
	 * Sends the same command to the given characteristic on each connected lamp, skipping null
	 * entries; does nothing when no lamp is connected.
	 */
	private void writeInfo(byte[] cmd,String uuid){


		SyncArrayList<BluetoothDevice> lampList =
				BLEModel.getInstance().getConnectLamps();
		if (lampList == null || lampList.size() == 0) {
			return;
		}

		for (int i = 0; i < lampList.size(); i++) {

			BluetoothDevice deviceInfo = lampList.get(i);

			if (deviceInfo == null) {
				continue;
			}

			BLEModel.getInstance().notifyWrite(deviceInfo.getAddress(), uuid,
					cmd);
		}
	}

	/**
	 * Uses the last connected lamp's cached bytes for the time characteristic when it holds at
	 * least 16; otherwise asks the lamp to read it. The flag stays set after notifyRead, so the
	 * next dealValueUpdate call is accepted.
	 */
	public void updateUiOfTimeSetting(){

		LogUtils.i(TAG, "updateUiOfTimeSetting start");

		LampInfo curSelectLampInfo = DataModel.getInstance(context).getLastConnectLamp();
		if(curSelectLampInfo == null){
			LogUtils.i(TAG, "updateUiOfTimeSetting curSelectLampInfo == null");

		}
		else{

			isRunDealValueUpdateFun = true ;
			byte[] value = curSelectLampInfo.getDeviceInfo("F000FFA8-0451-4000-B000-000000000000");
			if(value != null && value.length >= 16){
				dealValueUpdate(value) ;
			}else{
				LogUtils.i(TAG, "updateUiOfTimeSetting notifyRead");
				BLEModel.getInstance().notifyRead(curSelectLampInfo.getAddress(), "F000FFA8-0451-4000-B000-000000000000");
			}
		}
	}


	/**
	 * Same as updateUiOfTimeSetting but never reads from the lamp: without cached data of 16 bytes
	 * or more, the flag stays set and the UI keeps its current values.
	 */
	private void updateUiOfTimeSettingWithoutReadLamp() {

		LogUtils.i(TAG, "updateUiOfTimeSettingWithoutReadLamp start");

		LampInfo curSelectLampInfo = DataModel.getInstance(context)
				.getLastConnectLamp();
		if (curSelectLampInfo == null) {
			LogUtils.i(TAG, "updateUiOfTimeSetting curSelectLampInfo == null");
		} else {

			isRunDealValueUpdateFun = true;
			byte[] value = curSelectLampInfo
					.getDeviceInfo("F000FFA8-0451-4000-B000-000000000000");
			if (value != null && value.length >= 16) {
				dealValueUpdate(value);
			}
		}
	}


	/**
	 * Read layout: byte 0 'E' enables light-on, bytes 1 and 2 are its minute and hour, and bytes 4
	 * and 5 are the track index. Bytes 8, 9 and 10 hold the light-off flag, minute and hour.
	 */
	public void dealValueUpdate(byte[] value){
		LogUtils.i(TAG, "dealValueUpdate start , value="+Utils.byteArrayToString(value) );

		if(!isRunDealValueUpdateFun){
			LogUtils.i(TAG, "dealValueUpdate return for flag error");

			return ;
		}

		// Cleared before the length check, so a null or short value still uses up the pending
		// request.
		isRunDealValueUpdateFun = false ;

		if(value == null || value.length < 16){
			LogUtils.i(TAG, "dealValueUpdate return for data error");

			return ;
		}

		//开
		String str = new String(toByteArray(value[0])); 
		openLightTimeData.isEnable = "E".equals(str) ;
		// Bytes are signed, so values above 127 read as negative and Math.max turns them into 0.
		openLightTimeData.min = Math.max(value[1],0);
		openLightTimeData.hour = Math.max(value[2],0); 

		tmpMusicIdBytes[0] = value[4] ;
		tmpMusicIdBytes[1] = value[5] ;

		timeMusicDataForOpenLight.musicId = Utils.bytesToInt(tmpMusicIdBytes) ;
		// Only an index inside the loaded list turns music on and marks the row. With 5 tracks, 3
		// selects row 3, while 5 or a negative value leaves isEnable and the selection as they
		// were.
		if(timeMusicDataForOpenLight.musicId >= 0 && timeMusicDataForOpenLight.musicId < musicAdapter.getCount()){
			timeMusicDataForOpenLight.isEnable = true ;

			musicAdapter.setSelectIndex(timeMusicDataForOpenLight.musicId);
		}

		//关
		str = new String(toByteArray(value[8])); 
		closeLightTimeData.isEnable =  ("E".equals(str));

		closeLightTimeData.min = Math.max(value[9],0);  
		closeLightTimeData.hour = Math.max(value[10],0);


		//更新时间选择UI

		updateTimeLayout() ;
	}	

	/**
	 * Wraps one byte so it can be compared with "E" as a one-character string.
	 */
	private byte[] toByteArray(byte value) {
		byte[] bytes = new byte[1];
		bytes[0] = value;
		return bytes;
	}

	/**
	 * Scratch buffer reused by dealValueUpdate for the two track bytes.
	 */
	private final byte[] tmpMusicIdBytes  = new byte[2] ;

	@Override
	public void onLoadFinish() {
		// Callback from MusicDataModel, which this window registered with in the constructor; it
		// reloads the track list.
		updateMusicList() ;
	}

	// 歌曲列表
	private final SyncArrayList<MusicData> m_MusicFileList = new SyncArrayList<MusicData>();// 保存已扫描的歌曲信息
	
	/**
	 * Rebuilds the local list from the model's list, dropping null entries, then hands the data to
	 * the adapter. Row positions, and so stored musicId values, refer to this list's order.
	 */
	private void updateMusicList(){

		SyncArrayList<MusicData> tmpList = MusicDataModel.getInstance().getMusicList() ;

		m_MusicFileList.clear() ;
		for (int i = 0; i < tmpList.size(); i++) {
			MusicData tmpInfoData = tmpList.get(i);
			if (tmpInfoData == null)
				continue;
			m_MusicFileList.add(tmpInfoData);
		}

		musicAdapter.refreshAdapter(m_MusicFileList.getDataList()) ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row position itself is stored as the track id; it is not checked here, and music
		// stays on or off as the switch left it.
		musicAdapter.setSelectIndex(position) ;

		timeMusicDataForOpenLight.musicId = position  ;

	}
}
