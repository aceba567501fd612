/*
 * Drives the lamp control screen. It shows a color panel or a white/warm panel, a power switch and
 * one brightness slider, and passes user taps to Utils. It observes BLEModel from onCreateView
 * until onDestroyView. On tab selection, disconnect or service discovery, updateCurShowLampInfo
 * takes the last connected lamp and either uses its cached FFA3 value or requests a read.
 * onBleReadSuccess then routes each result by UUID to the switch, the panels, the pickers or the
 * timing popup.
 */
package com.quadalor.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.MainActivity;
import com.quadalor.data.ColorInfoData;
import com.quadalor.data.Constants;
import com.quadalor.data.LampInfo;
import com.quadalor.interfaces.BLEObserver;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;
import com.quadalor.view.ColorPickerView;
import com.quadalor.view.InfoDialog;
import com.quadalor.view.TimingPopupWindow;
import com.quadalor.view.WarmPickerView;
import com.lorvoro.loveme.R;

import java.util.List;

public class LampFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,BLEObserver{

	private String TAG = LampFragment.class.getSimpleName();
	
	private View holdView;
	/**
	 * This lamp filters reads in onBleReadSuccess. It is set only in updateCurShowLampInfo and is
	 * null before then, so every read that arrives earlier is dropped.
	 */
	private LampInfo curSelectLampInfo;
	private  ImageButton lampSwitch;
	private Button colorBtn;
	private Button whiteBtn;
	private ImageView collectionBtn;
	private  ImageView timingBtn;
	private RelativeLayout colorAdjustLayout;
	private RelativeLayout whiteAdjustLayout;
	private  SeekBar brightnessSeekBar;
	
	private ColorPickerView colorPicker;
	private WarmPickerView warmPicker;
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		holdView = inflater.inflate(R.layout.fragment_lamp, container, false);
		initView();
		// Attaching after initView means the view fields are bound before any callback arrives;
		// the matching detach is in onDestroyView.
		BLEModel.getInstance().attach(this);
		return holdView;
	}

	@Override
	public void onDestroyView() {
		BLEModel.getInstance().detach(this);
		super.onDestroyView();
	}


	private void initView() {
		collectionBtn = (ImageView) holdView.findViewById(R.id.collectionBtn);
		colorBtn = (Button) holdView.findViewById(R.id.colorBtn);
		whiteBtn = (Button) holdView.findViewById(R.id.whiteBtn);
		timingBtn =  (ImageView) holdView.findViewById(R.id.timingBtn);
		lampSwitch = (ImageButton) holdView.findViewById(R.id.lampSwitch);
		colorAdjustLayout = (RelativeLayout) holdView.findViewById(R.id.colorAdjustLayout);
		whiteAdjustLayout = (RelativeLayout) holdView.findViewById(R.id.whiteAdjustLayout);
		
		colorPicker = (ColorPickerView) holdView.findViewById(R.id.colorPickerView);
		warmPicker = (WarmPickerView) holdView.findViewById(R.id.warmPickerView);
		
		colorBtn.setOnClickListener(this);
		whiteBtn.setOnClickListener(this);
		timingBtn.setOnClickListener(this);
		lampSwitch.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		
		
		brightnessSeekBar = (SeekBar)holdView.findViewById(R.id.brightnessSeekBar);
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		// The slider starts from the color picker's value component multiplied by 100, e.g. 0.5
		// becomes 50.
		brightnessSeekBar.setProgress(Math.round(colorPicker.getColorV()*100));
		
		holdView.findViewById(R.id.redImg).setOnClickListener(this);
		holdView.findViewById(R.id.greenImg).setOnClickListener(this);
		holdView.findViewById(R.id.blueImg).setOnClickListener(this);
		holdView.findViewById(R.id.yellowImg).setOnClickListener(this);
		holdView.findViewById(R.id.whiteImg).setOnClickListener(this);
		
		holdView.findViewById(R.id.ywBlendImg).setOnClickListener(this);
		holdView.findViewById(R.id.wYellowImg).setOnClickListener(this);
		holdView.findViewById(R.id.wWhiteImg).setOnClickListener(this);
		
		// The color panel is the default until a lamp's FFA3 value picks a mode.
		choiceColorAdjust();
		// Disabled until a lamp reports its state (an ImageButton ignores android:enabled in a layout).
		lampSwitch.setEnabled(false);
	}
	
	
	
	@Override
	public void dealAfterFragSelected() {
		 
		// Byte 1 of the last connected lamp's cached FFA3 value picks "C" or "W" for
		// Utils.setAttributeMode. The mode step is skipped when that value is missing or shorter
		// than 2 bytes.
		LampInfo lampInfo = DataModel.getInstance(getActivity()).getLastConnectLamp();
		if(lampInfo != null){
			byte[] value = lampInfo.getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");
            if(value != null && value.length >=2){
            	boolean isModelC = Constants.isModelC(value[1]);
            	
            	if(isModelC){
            		Utils.setAttributeMode("C".getBytes());
            	}else{
            		Utils.setAttributeMode("W".getBytes());
            	}
            	
            }
			
            // The refresh runs 380 ms later on the view's thread. It uses holdView, so it needs
            // onCreateView to have run. Nothing happens when no lamp has connected.
            holdView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateCurShowLampInfo();	
				}
			}, 380);
			
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timingBtn:
			TimingPopupWindow.getInstance(getActivity()).showAtLocation((View) holdView.findViewById(R.id.timingBtn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.collectionBtn:
			
			ColorInfoData info = new ColorInfoData();
			info.setColor(colorPicker.getCurChoiceColor());
			// The toast shows only when addCollectColor returns true. The saved color is the
			// picker's current choice, not a value read from the lamp.
			if(DataModel.getInstance().addCollectColor(info)){
				InfoDialog.showToast(getActivity(), R.string.collect_color_sucess);
			}
			
			break;
		case R.id.colorBtn:
			// Tapping an already selected mode does nothing. Otherwise syncBright first copies the
			// slider into that mode's picker so the brightness carries over. With a lamp
			// connected, only the mode is sent and the panels stay as they are; with none, the
			// panel is switched locally.
			if(!colorBtn.isSelected()){
				//设置亮度
				syncBright(true);
				if(BLEModel.getInstance().getConnectLamps().size()>0){
					Utils.setAttributeMode("C".getBytes());
				}else{
					choiceColorAdjust();
				}
			}
			break;
		case R.id.whiteBtn:
			if(!whiteBtn.isSelected()){
				//设置亮度
				syncBright(false);
				if(BLEModel.getInstance().getConnectLamps().size()>0){
					Utils.setAttributeMode("W".getBytes());
				}else{
					choiceWhiteAdjust();
				}
			}
			break;
		case R.id.lampSwitch:
			turnOnOrOffLamp();
			break;
		case R.id.redImg:
			// Each preset scales its lit channels by the slider. Progress 50 gives 127.5, which
			// rounds to 128 and is stored by the byte cast as -128 (bits 0x80); progress 100 gives
			// 255, stored as -1. The 3-byte buffer goes to Utils.saveLampColor and back through
			// updateColorController.
			colorWriteBytes[0] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[1] = 0;
			colorWriteBytes[2] = 0;	
			Utils.saveLampColor(colorWriteBytes);
			updateColorController(colorWriteBytes);
			break;
		case R.id.greenImg:
			colorWriteBytes[0] = 0;
			colorWriteBytes[1] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[2] = 0;
			Utils.saveLampColor(colorWriteBytes);
			updateColorController(colorWriteBytes);		
			break;
		case R.id.blueImg:
			colorWriteBytes[0] = 0;
			colorWriteBytes[1] = 0;
			colorWriteBytes[2] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));	
			Utils.saveLampColor(colorWriteBytes);
			updateColorController(colorWriteBytes);
			break;
		case R.id.yellowImg:
			colorWriteBytes[0] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[1] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[2] = 0;
			Utils.saveLampColor(colorWriteBytes);
			updateColorController(colorWriteBytes);
			break;
		case R.id.whiteImg:
			colorWriteBytes[0] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[1] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			colorWriteBytes[2] = (byte) Math.round((brightnessSeekBar.getProgress()*255/100.0));
			Utils.saveLampColor(colorWriteBytes);
			updateColorController(colorWriteBytes);
			break;
		case R.id.wYellowImg:
			// Warm presets use the 2-byte buffer. Yellow puts the scaled value in byte 0 and
			// always 0 in byte 1 (0.0 times anything); white does the reverse.
			warmWriteBytes[0] =  (byte) Math.round(brightnessSeekBar.getProgress()*255.0 /100);
			warmWriteBytes[1] =  (byte) Math.round(0.0*brightnessSeekBar.getProgress() /100);
			Utils.saveLampColor(warmWriteBytes);
			updateColorController(warmWriteBytes);
			break;
		case R.id.ywBlendImg:
			// The blend scales 130 and 125 by the slider. At progress 50 that gives 65, and 62.5,
			// which Math.round raises to 63.
			warmWriteBytes[0] =  (byte) Math.round(130.0*brightnessSeekBar.getProgress() /100);
			warmWriteBytes[1] =  (byte) Math.round(125.0*brightnessSeekBar.getProgress() /100);
			Utils.saveLampColor(warmWriteBytes);
			updateColorController(warmWriteBytes);
			break;
		case R.id.wWhiteImg:
			warmWriteBytes[0] =  (byte) Math.round(0.0*brightnessSeekBar.getProgress() /100);
			warmWriteBytes[1] =  (byte) Math.round(brightnessSeekBar.getProgress()*255.0 /100);
			Utils.saveLampColor(warmWriteBytes);
			updateColorController(warmWriteBytes);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The new state is the opposite of the switch's selected state. Turning on also re-sends the
	 * mode of the selected panel button. The switch is marked right after the calls, without
	 * waiting for a read.
	 */
	private void turnOnOrOffLamp() {
		if(lampSwitch != null){
			boolean isTurnOn = !lampSwitch.isSelected();
			Utils.turnOnOrOffLamp(isTurnOn);
			if(isTurnOn){
				if(colorBtn.isSelected()){
					Utils.setAttributeMode("C".getBytes());
				}else{
					Utils.setAttributeMode("W".getBytes());
				}
			}
			lampSwitch.setSelected(isTurnOn);
		}
	}
	
	
	
	/**
	 * Shows the color panel, its presets and the collect button, and hides the white ones. It
	 * calls getActivity(), so the fragment must be attached.
	 */
	private void choiceColorAdjust(){
		colorBtn.setSelected(true);
		whiteBtn.setSelected(false);
		
		colorAdjustLayout.setVisibility(View.VISIBLE);
		whiteAdjustLayout.setVisibility(View.GONE);
		collectionBtn.setVisibility(View.VISIBLE);
		holdView.findViewById(R.id.defaultColorLayout).setVisibility(View.VISIBLE);
		holdView.findViewById(R.id.defaultWhiteLayout).setVisibility(View.GONE);	
		
		getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
		
		
	}
	/**
	 * Mirrors choiceColorAdjust, except that the collect button becomes INVISIBLE and keeps its
	 * space. It casts the host to MainActivity and changes the background only when its pager
	 * shows page 1.
	 */
	private void choiceWhiteAdjust(){
		colorBtn.setSelected(false);
		whiteBtn.setSelected(true);
		
		colorAdjustLayout.setVisibility(View.GONE);
		whiteAdjustLayout.setVisibility(View.VISIBLE);

		collectionBtn.setVisibility(View.INVISIBLE);
		holdView.findViewById(R.id.defaultColorLayout).setVisibility(View.GONE);
		holdView.findViewById(R.id.defaultWhiteLayout).setVisibility(View.VISIBLE);
		
		if(((MainActivity) getActivity()).getMyViewPager().getCurrentItem() == 1){
			getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.bg_bgd);
		}
		
		
	}
	
	
	
	
	//*****************************************selected lamp changed********************************
		@Override
		public void onBleServiceConnection() {
			
		}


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
			// Disconnect and service discovery both rebuild the shown lamp from getLastConnectLamp
			// and ignore the address passed in, then refresh the timing popup.
			updateCurShowLampInfo();
			TimingPopupWindow.getInstance(getActivity()).updateUiOfTimeSetting();
		}


		@Override
		public void onBleServiceDiscovered(String address,
				List<BluetoothGattService> gattServices) {
			updateCurShowLampInfo();
			TimingPopupWindow.getInstance(getActivity()).updateUiOfTimeSetting();
		}

		@Override
		public void onBleReadSuccess(String address, String uuidPrefix, byte[] value) {
			// Only reads for the currently shown lamp count. FFA3 drives the switch and the mode,
			// FFA4 carries the color bytes, and FFA8 goes to the timing popup; any other UUID is
			// ignored.
			if(address != null && uuidPrefix != null && value != null && curSelectLampInfo != null && address.equals(curSelectLampInfo.getAddress())){
				if("F000FFA3-0451-4000-B000-000000000000".equals(uuidPrefix)){
					updateUIOfLampSwitch(true, value);
					updateUIOfLampMode(value);
				}else if("F000FFA4-0451-4000-B000-000000000000".equals(uuidPrefix)){
					updateColorController(value);
				}else if("F000FFA8-0451-4000-B000-000000000000".equals(uuidPrefix)){
					TimingPopupWindow.getInstance(getActivity()).dealValueUpdate(value);
				}
				
			}
		}


		@Override
		public void onBleWriteSuccess(String address, String uuidPrefix,
				byte[] value) {
			
		}


		@Override
		public void onBleCharacteristicChanged(String address,
				String uuidPrefix, byte[] value) {
			
		}

		
	//******************************** deal with value change**************************************
		
		
		
		
		
		private void updateCurShowLampInfo(){
			// With no lamp, the switch is disabled. With a cached FFA3 value, the UI updates at
			// once; without one, a read is requested and its answer comes back through
			// onBleReadSuccess. The FFA4 color read is requested whenever a lamp exists.
			curSelectLampInfo = DataModel.getInstance(getActivity()).getLastConnectLamp();
			if(curSelectLampInfo == null){
				LogUtils.i(TAG, "onSelectLampChange curSelectLampInfo == null");
				updateUIOfLampSwitch(false, false);
			}else{
				byte[] attributeValue = curSelectLampInfo.getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");
				if(attributeValue == null){
					LogUtils.i(TAG, "attributeValue notifyRead");
					BLEModel.getInstance().notifyRead(curSelectLampInfo.getAddress(), "F000FFA3-0451-4000-B000-000000000000");
					
				}else{
					updateUIOfLampSwitch(true, attributeValue);
					updateUIOfLampMode(attributeValue);
				}
				BLEModel.getInstance().notifyRead(curSelectLampInfo.getAddress(), "F000FFA4-0451-4000-B000-000000000000");
			}
			
		}
		
		/**
		 * Byte 0 gives on/off through Constants.isTurnOn; a null or empty value counts as off.
		 */
		private void updateUIOfLampSwitch(boolean isConnect,byte[] switchValue){
			boolean isTurnOn = false;
			if(switchValue != null && switchValue.length >= 1){
				isTurnOn = Constants.isTurnOn(switchValue[0]);
			}
			updateUIOfLampSwitch(isConnect, isTurnOn);
		}
		/**
		 * When not connected, the switch is only disabled and keeps its last selected state.
		 */
		private void updateUIOfLampSwitch(boolean isConnect,boolean isTurnOn){
			if(lampSwitch != null){
				LogUtils.i(TAG, "updateUIOfLampSwitch isConnect="+isConnect+",isTurnOn="+isTurnOn);
				if(!isConnect){
					lampSwitch.setEnabled(false);
				}else{
					lampSwitch.setEnabled(true);
					lampSwitch.setSelected(isTurnOn);
				}
			}
		}
		/**
		 * Byte 1 picks the mode; a null value or one shorter than 2 bytes falls back to color
		 * mode.
		 */
		private void updateUIOfLampMode(byte[] attributeValue){
			boolean isModelC = true;
			if(attributeValue != null && attributeValue.length >= 2){
				isModelC = Constants.isModelC(attributeValue[1]);
			}
			updateUIOfLampMode(isModelC);
		}
		private void updateUIOfLampMode(boolean isModelC){
			
			
			if(isModelC){
				choiceColorAdjust();
			}else{
				choiceWhiteAdjust();
			}
			 LogUtils.i(TAG, "updateUIOfLampMode ,isModelC="+isModelC);

		}
		
		/**
		 * These buffers are reused by the preset taps. Their lengths, 3 and 2, are how
		 * updateColorController tells color from warm values.
		 */
		private final byte[] colorWriteBytes = new byte[3];
		private final byte[] warmWriteBytes = new byte[2];
		 

		/**
		 * Routes by length: 2 bytes update the warm picker and 3 bytes the color picker, and then
		 * the slider is set from that picker. Null and any other length are ignored. Setting the
		 * slider fires onProgressChanged, whose equality check stops it writing the value back.
		 */
		private void updateColorController(byte[] color){
			if(color != null){
				LogUtils.i(TAG, "updateColorController value="+Utils.byteArrayToString(color));
				//先判断是否为暖光
				if(color.length == 2){
					LogUtils.i(TAG, "111 updateColorController value="+Utils.byteArrayToString(color));
					if(warmPicker != null && brightnessSeekBar != null){
						LogUtils.i(TAG, "222 updateColorController value="+Utils.byteArrayToString(color));
						warmPicker.updateView(color);
						brightnessSeekBar.setProgress(warmPicker.getBrightness());
					}
				}else if(color.length == 3){
					if(colorPicker != null && brightnessSeekBar != null){
						colorPicker.updateView(color);
						brightnessSeekBar.setProgress(Math.round(colorPicker.getColorV()*100));
					}
				}
				
				
			}
		}
		  
	
		
		
		/**
		 * Copies the current slider value into the picker of the mode being entered. Color gets a
		 * 0–1 fraction (progress 40 becomes 0.4); warm gets the raw progress.
		 */
		private void syncBright(boolean isColorMode){
			if(isColorMode){
				if(colorPicker != null){
					colorPicker.setColorVByDAC((float) (brightnessSeekBar.getProgress()*1.0/100));
				}
			}else{
				if(warmPicker != null){
					warmPicker.setBrightnessByDAC(brightnessSeekBar.getProgress());
				}
			}
		}
		
		//******************************************亮度调整*********************************************
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The selected panel button decides which picker follows the slider. A picker
					// that already matches is left alone, so setProgress calls made by
					// updateColorController do not loop back; fromUser is not checked.
					if(colorBtn.isSelected()){
						if(colorPicker != null && progress != Math.round(colorPicker.getColorV()*100)){
							colorPicker.setColorV((float) (progress*1.0/100));
						}
					}else{
						if(warmPicker != null && progress != warmPicker.getBrightness()){
							warmPicker.setBrightness(progress);
						}
					}
					
				}


				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}


				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				//******************************************亮度调整end*********************************************
	
}
