/*
 * Shows the known lamps in a pull-to-refresh list and turns taps into Bluetooth connect and
 * disconnect work, which runs one lamp at a time. Call init once the layout's children exist,
 * since initView looks them up; it loads the saved auto-link addresses, registers with the data
 * and BLE models, and starts a scan timer that repeats every 90 s. Taps and group saves append
 * steps to waitingDealLamps. connectOrNotLastWaitLamp pops them one by one and moves on when the
 * BLE callback for curDealLamp arrives or a 6 s timeout fires. Auto-link lamps are listed first
 * and are queued for connection after each scan ends.
 */
package com.quadalor.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.SharedPref;
import com.quadalor.Utils.StringUtils;
import com.quadalor.adapter.LightAdapter;
import com.quadalor.data.LampInfo;
import com.quadalor.data.SyncArrayList;
import com.quadalor.interfaces.BLEObserver;
import com.quadalor.interfaces.Observer;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;
import com.quadalor.provider.LampProvider;
import com.lorvoro.loveme.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LampListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, Observer, AdapterView.OnItemLongClickListener ,BLEObserver {

	private final String TAG = LampListView.class.getSimpleName();

	private PullToRefreshListView listView;
	
	private TextView groupText;

    private TextView saveText;

    private TextView refreshText;

    private TextView cancelText;

	private LoadingView loading;
	

	private LightAdapter adapter;

	private Activity activity;

	/**
	 * Refilled in place by initOrUpdateListView and handed to the adapter, so it must be changed
	 * with clear/add/remove followed by notifyDataSetChanged.
	 */
	private final SyncArrayList<LampInfo> gLightList = new SyncArrayList<LampInfo>();

	/**
	 * Shown by showHint whenever steps are queued, and closed only when connectOrNotLastWaitLamp
	 * finds the queue empty.
	 */
	private final MyProgressDialog progressDialog = new MyProgressDialog();

	/**
	 * How long one queued connect or disconnect may wait for its BLE callback before
	 * connectCallBack moves on to the next step.
	 */
	private final long CONNECT_TIMEOUT_TIME = 6000;// 单位：ms

	/**
	 * Period between automatic scans; AutoLinkRunnable reposts itself with this delay each time it
	 * starts a scan.
	 */
	private final int CHECK_LINK_SPACE_TIME = 90000;// 单位：ms

	/**
	 * FIFO of pending steps: runDealCmd appends and connectOrNotLastWaitLamp removes from index 0.
	 * A lamp may appear twice, once to disconnect and again to connect.
	 */
	private final SyncArrayList<LampDealInfo> waitingDealLamps = new SyncArrayList<LampDealInfo>();
	
	/**
	 * A single shared instance, so notifyScanDevice can cancel it with removeCallbacks before
	 * reposting.
	 */
	private final AutoLinkRunnable autoLinkRunnable = new AutoLinkRunnable();
	
	/**
	 * Both handlers are built with no Looper argument, so they run their callbacks on the thread
	 * that constructs this view.
	 */
	private final Handler scanBleDeviceHandler = new Handler();
	
	private final Handler handlerForConnectCallBack = new Handler();
	
	/**
	 * The lamp whose step is in flight, or null when none is; BLE callbacks compare addresses
	 * against it to decide whether to advance the queue.
	 */
	private LampInfo curDealLamp;
	
    /**
     * Timeout for the step in flight: if no matching BLE callback cancels it within
     * CONNECT_TIMEOUT_TIME, the queue moves on anyway.
     */
    private Runnable connectCallBack = new Runnable() {
		
		@Override
		public void run() {
			connectOrNotLastWaitLamp();
		}
	};

	public LampListView(Context context) {
		super(context);
	}

	public LampListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LampListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the model's auto-link set with the addresses saved in preferences, so a fresh start
	 * reconnects the same lamps. The first timed scan comes 90 s later unless initView asks for
	 * one at once.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		// 加入数据的监听
		DataModel.getInstance(getContext()).attach(this);
		BLEModel.getInstance().attach(this);
		HashSet<String> needLinkAddsSet = SharedPref
				.getAutoLinkDeviceAdds(getContext());
		if (needLinkAddsSet != null) {
			Iterator<String> iterator = needLinkAddsSet.iterator();
			if (iterator != null) {
				DataModel.getInstance().deleteAllNeedAutoLinkDevice();
				while (iterator.hasNext()) {
					String address = iterator.next();
					DataModel.getInstance().addNeedAutoLinkDevice(address);
				}
			}
		}
		initView();
		scanBleDeviceHandler.postDelayed(autoLinkRunnable, CHECK_LINK_SPACE_TIME);
	}

	/**
	 * Detaches from both models and drops pending scan and timeout callbacks, so nothing runs
	 * against this view after it is gone.
	 */
	public void onDestroy() {
		DataModel.getInstance(getContext()).detach(this);
		BLEModel.getInstance().detach(this);
		scanBleDeviceHandler.removeCallbacks(autoLinkRunnable);
		handlerForConnectCallBack.removeCallbacks(connectCallBack);
	}

	private void initView() {

		listView = (PullToRefreshListView) findViewById(R.id.listView);

		groupText = (TextView) findViewById(R.id.groupText);

		saveText = (TextView) findViewById(R.id.saveText);

		refreshText = (TextView) findViewById(R.id.refreshText);

		cancelText = (TextView) findViewById(R.id.cancelText);

		groupText.setVisibility(View.VISIBLE);
		saveText.setVisibility(View.GONE);
		refreshText.setVisibility(View.VISIBLE);
		cancelText.setVisibility(View.GONE);

		groupText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		cancelText.setOnClickListener(this);

		// Pulling the list starts a scan at once; onBleScanEnd ends the pull animation.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	notifyScanDevice(0);
            }
        });
		
		
		loading = new LoadingView(getContext(), findViewById(R.id.loading));

		SyncArrayList<LampInfo> tmpLightList = DataModel.getInstance(
				getContext()).getLampList();

		// With no lamps yet, the spinner stays up until onBleScanEnd hides it.
		if (tmpLightList.size() > 0)
			initOrUpdateListView(tmpLightList);
		else {
			loading.showLoadingView();
			notifyScanDevice(0);
		}

	}

	/**
	 * Rebuilds gLightList from the model's list, skipping nulls and inserting auto-link lamps at
	 * the front, so they end up in reverse model order: for A, B, C with B and C auto-linked the
	 * list goes [A], [B, A], [C, B, A]. The adapter and item listeners are set up on the first
	 * call only; later calls just redraw.
	 */
	private void initOrUpdateListView(SyncArrayList<LampInfo> tmpLightList) {
		gLightList.clear();
		for (int i = 0; i < tmpLightList.size(); i++) {
			LampInfo tmpLamp = tmpLightList.get(i);
			if (tmpLamp != null) {
				if (DataModel.getInstance().isNeedAutoLinkDevice(
						tmpLamp.getAddress())) {
					gLightList.add(0, tmpLamp);
				} else
					gLightList.add(tmpLamp);
			}
		}

		if (adapter == null) {
			adapter = new LightAdapter(activity, gLightList.getDataList());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.getRefreshableView().setOnItemLongClickListener(this);
		} else
			adapter.notifyDataSetChanged();
	}

	/**
	 * In group selection mode a tap only toggles the lamp in adapter.itemChoiceList. Otherwise a
	 * tap on an auto-link lamp toggles whether it takes control commands when group mode is saved.
	 * In single mode it disconnects that lamp if it is connected. In every other case the tapped
	 * lamp becomes the only auto-link lamp, every listed lamp is queued for disconnect, and the
	 * tapped one is queued for connect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Skips positions beyond the item count of the wrapped ListView.
		if (listView != null && position < listView.getRefreshableView().getCount()) {
			LampInfo item = (LampInfo) listView.getRefreshableView()
					.getItemAtPosition(position);

			if (item != null) {

				if (adapter.getIsDuringGroup()) {// 组操作模式
					if (adapter.itemChoiceList.contains(item))
						adapter.itemChoiceList.remove(item);
					else
						adapter.itemChoiceList.add(item);
					adapter.notifyDataSetChanged();
				} else {// 非组操作模式
					if (DataModel.getInstance().isNeedAutoLinkDevice(
							item.getAddress())) {
						if (SharedPref.getIsGroup(getContext())) {// 之前是组灯模式
							// 点击item是选中或者取消组灯
							item.setCanControlFlag(!item.getCanControlFlag());
							adapter.notifyDataSetChanged();

						} else {// 之前是单灯模式
							if (BluetoothProfile.STATE_CONNECTED == BLEModel
									.getInstance().getConnectionState(
											item.getAddress())) {
								// 已连接的灯再次点击则断开
								DataModel.getInstance()
										.deleteAllNeedAutoLinkDevice();
								DataModel.getInstance()
										.saveNeedAutoLinkDeviceToPref();
								SharedPref.saveIsGroup(getContext(), false);
								runDealCmd(item, false);
								connectOrNotLastWaitLamp();
							} else {
								// 断开之前的连接，连接上新的连接
								DataModel.getInstance()
										.deleteAllNeedAutoLinkDevice();
								DataModel.getInstance().addNeedAutoLinkDevice(
										item.getAddress());
								DataModel.getInstance()
										.saveNeedAutoLinkDeviceToPref();
								SharedPref.saveIsGroup(getContext(), false);
								// Disconnects are queued first, the tapped lamp included; those
								// for lamps already unconnected are skipped at once, so the
								// connect runs last.
								runDealCmd(gLightList, false);
								runDealCmd(item, true);
								connectOrNotLastWaitLamp();
							}
						}

					} else {// 点击的位置不需要自动连接设备
						// 断开之前的连接，连接上新的连接
						DataModel.getInstance().deleteAllNeedAutoLinkDevice();
						DataModel.getInstance().addNeedAutoLinkDevice(
								item.getAddress());
						DataModel.getInstance().saveNeedAutoLinkDeviceToPref();
						SharedPref.saveIsGroup(getContext(), false);
						runDealCmd(gLightList, false);
						runDealCmd(item, true);
						connectOrNotLastWaitLamp();
					}

				}
			}
		}

	}

	/**
	 * Opens a rename dialog prefilled with the label, or with the device name when the label is
	 * empty; confirming stores the label through LampProvider and redraws. Returning true consumes
	 * the long press, so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (listView != null && position < listView.getRefreshableView().getCount()) {
			final LampInfo item = (LampInfo) listView.getRefreshableView()
					.getItemAtPosition(position);

			if (item != null) {
				String name;

				if (StringUtils.isEmpty(item.getLabel()))
					name = item.getName();
				else
					name = item.getLabel();

				InfoDialog
						.showCustomEditDialog(
								activity,
								R.string.change_light_name,
								R.string.sure,
								new InfoDialog.EditDialogPosiBtnCallBack() {

									@Override
									public void onPositiBtn(String editStr) {
										item.setLabel(editStr);
										LampProvider.updateLabel(getContext(),
												item);
										adapter.notifyDataSetChanged();
									}
								}, R.string.cancel, name);
			}
		}

		return true;
	}

	/**
	 * Called by DataModel when its lamp list changes; rebuilds the list from the new data.
	 */
	@Override
	public void onLampInfoUpdate() {
		SyncArrayList<LampInfo> tmpLightList = DataModel.getInstance(
				getContext()).getLampList();
		initOrUpdateListView(tmpLightList);
	}

	@Override
	public void onCollectColorUpdate() {

	}

	@Override
	public void onSelectLampChange() {

	}

	@Override
	public void onBleServiceConnection() {

	}

	@Override
	public void onBleServiceDisconnected() {

	}

	/**
	 * At the end of a scan this stops the pull indicator and the spinner, then queues the
	 * auto-link lamps.
	 */
	@Override
	public void onBleScanEnd() {
		if (listView != null)
			listView.onRefreshComplete();
		loading.hideLoadingView();
		autoLinkDevice();
	}
	
	/**
	 * 扫描结束后连接需要自动连接的设备
	 */
	private void autoLinkDevice() {
		// Addresses the model has no LampInfo for are skipped.
		SyncArrayList<LampInfo> tmpLampInfoList = new SyncArrayList<LampInfo>();
		for (int i = 0;i < DataModel.getInstance().getAutoLinkDeviceList().size();i++){
			String address = DataModel.getInstance().getAutoLinkDeviceList().get(i);
			LampInfo lampInfo = DataModel.getInstance().getLampInfo(address);
			if (lampInfo != null)
				tmpLampInfoList.add(lampInfo);
		}
			runDealCmd(tmpLampInfoList, true);
			// A step still waiting for its callback or timeout moves the queue on itself.
			if (curDealLamp == null)
				connectOrNotLastWaitLamp();
	}

	@Override
	public void onBleDeviceFound(BluetoothDevice device) {
	}

	@Override
	public void onBleGattConnected(String address) {
	}

	/**
	 * A disconnect of curDealLamp completes its step: the timeout is cancelled, the queue advances
	 * and the lamp moves to the end of the list. A disconnect of any other lamp, or one with
	 * nothing in flight, starts a scan at once.
	 */
	@Override
	public void onBleGattDisconnected(String address) {
		//当前处理的灯成功断开链接
		if (curDealLamp != null && address != null
				&& address.equals(curDealLamp.getAddress())) {
			handlerForConnectCallBack.removeCallbacks(connectCallBack);
			connectOrNotLastWaitLamp();
			if (adapter != null && address != null) {
				// 更新ListView
				int index = -1;
				// This match ignores case, while the curDealLamp check above uses exact equals.
				for (int i = 0; i < gLightList.size(); i++) {
					// 查找此灯在列表中的位置
					if (address.equalsIgnoreCase(gLightList.get(i)
							.getAddress())) {
						index = i;
						break;
					}
				}
				if (index > -1) {
					LampInfo tmpLampInfo = gLightList.get(index);
					gLightList.remove(index);
					gLightList.add(tmpLampInfo);
				}
				adapter.notifyDataSetChanged();
			}
		}else{// 其他灯断开，重新扫描
			LogUtils.i("dev_test", "onBleGattDisconnected need notifyScanDevice");
			notifyScanDevice(0);				
		}
	}

	/**
	 * Service discovery, not the bare GATT connect, completes a connect step. Any lamp whose
	 * services are found, current or not, moves to the top of the list.
	 */
	@Override
	public void onBleServiceDiscovered(String address,
			List<BluetoothGattService> gattServices) {
		//当前处理的灯成功链接上
		if (curDealLamp != null && address != null
				&& address.equals(curDealLamp.getAddress())) {
			handlerForConnectCallBack.removeCallbacks(connectCallBack);
			connectOrNotLastWaitLamp();
		}
		if (adapter != null && address != null) {
			// 更新ListView
			int index = -1;
			for (int i = 0; i < gLightList.size(); i++) {
				// 查找此灯在列表中的位置
				if (address.equalsIgnoreCase(gLightList.get(i)
						.getAddress())) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				LampInfo tmpLampInfo = gLightList.get(index);
				gLightList.remove(index);
				gLightList.add(0, tmpLampInfo);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBleReadSuccess(String address, String uuidPrefix, byte[] value) {

	}

	@Override
	public void onBleWriteSuccess(String address, String uuidPrefix, byte[] value) {

	}

	@Override
	public void onBleCharacteristicChanged(String address, String uuidPrefix,
			byte[] value) {

	}

	/**
	 * The four header buttons drive group editing: groupText enters selection, saveText commits
	 * it, cancelText leaves it and refreshText scans.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.groupText:
			groupText.setVisibility(View.GONE);
            saveText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);

            // If group mode was saved before, the current auto-link lamps start out selected, so
            // editing begins from the saved group.
            if (adapter != null) {
                adapter.itemChoiceList.clear();

                if (SharedPref.getIsGroup(getContext())) {// 之前是组模式
                	for (int i = 0;i < DataModel.getInstance().getAutoLinkDeviceList().size();i++){
            			String address = DataModel.getInstance().getAutoLinkDeviceList().get(i);
            			LampInfo lampInfo = DataModel.getInstance().getLampInfo(address);
            			if (lampInfo != null)
            				adapter.itemChoiceList.add(lampInfo);
            		}
                }

                adapter.setIsDuringGroup(true);
                adapter.notifyDataSetChanged();
            }
			break;

		case R.id.saveText: {
			groupText.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.GONE);
            refreshText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            
            if (adapter != null)
                adapter.setIsDuringGroup(false);
			// The chosen lamps replace the whole auto-link set, are saved to preferences, and
			// group mode is marked on.
			DataModel.getInstance().deleteAllNeedAutoLinkDevice();
			if (adapter != null) {
				 for (int i = 0; i < adapter.itemChoiceList.size(); i++){
					 LogUtils.i("dev", "address=" + adapter.itemChoiceList.get(i).getAddress());
					 DataModel.getInstance().addNeedAutoLinkDevice(adapter.itemChoiceList.get(i).getAddress());
				 }
			}
			DataModel.getInstance().saveNeedAutoLinkDeviceToPref();
			SharedPref.saveIsGroup(getContext(), true);
			
			// Queues a disconnect for every listed lamp, then a connect for each chosen one;
			// connectOrNotLastWaitLamp starts the first step.
			runDealCmd(gLightList, false);
			if (adapter != null)
				runDealCmd(adapter.itemChoiceList, true);
			connectOrNotLastWaitLamp();
		}
			break;

		case R.id.refreshText:
			if(loading != null)
				loading.showLoadingView();
			notifyScanDevice(0);
			break;

		// Leaves selection mode without touching the auto-link set or the saved group flag.
		case R.id.cancelText:
			
			groupText.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.GONE);
            refreshText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.setIsDuringGroup(false);
                adapter.notifyDataSetChanged();
            }

			break;

		default:
			break;
		}
	}
	// 加入连接队列
	private void runDealCmd(LampInfo lamp, boolean isWantToConnect) {
		// Only appends and shows the dialog; processing starts when connectOrNotLastWaitLamp is
		// called or a running step finishes.
		LogUtils.i(TAG, "runDealCmd 1 ,isWantToConnect = " + isWantToConnect);
		waitingDealLamps.add(new LampDealInfo(lamp, isWantToConnect));
		showHint(isWantToConnect);
	}

	/**
	 * Appends one step per lamp, in list order, all with the same direction.
	 */
	private void runDealCmd(SyncArrayList<LampInfo> lamps,
			boolean isWantToConnect) {
		LogUtils.i(TAG, "runDealCmd 2 ,isWantToConnect = " + isWantToConnect);
		for (int i = 0; i < lamps.size(); i++) {
			waitingDealLamps.add(new LampDealInfo(lamps.get(i), isWantToConnect));
		}
		showHint(isWantToConnect);
	}

	/**
	 * Shows the same waiting dialog for either direction; it stays up until the queue drains.
	 */
	private void showHint(boolean isWantToConnect) {
		// 弹出等待框
		progressDialog.show(getContext(), getContext().getString(R.string.hint), getContext().getString(R.string.during_change_link_state));
	}

	/**
	 * Clears curDealLamp, pops the head, and either starts that step or skips it. Three cases are
	 * skipped by calling itself again: a null entry, a connect to a lamp already connected, and a
	 * disconnect of a lamp not connected. A started step arms the 6 s timeout and waits for
	 * onBleServiceDiscovered or onBleGattDisconnected. Example: [disconnect A (connected),
	 * disconnect B (idle), connect B] asks A to disconnect; on its callback the B disconnect is
	 * skipped and B is asked to connect. An empty queue closes the dialog.
	 */
	private void connectOrNotLastWaitLamp() {
		LogUtils.i(TAG, "ENTER connectOrNotLastWaitLamp");
		curDealLamp = null;
		if (waitingDealLamps.size() == 0) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.close();
			LogUtils.i(TAG,
					"QUIT connectOrNotLastWaitLamp for waitingDealLamps is empty");
			return;
		} else {
			LampDealInfo curDealInfo = waitingDealLamps.get(0);
			waitingDealLamps.remove(0);
			if (curDealInfo == null) {
				LogUtils.i(TAG,
						"QUIT connectOrNotLastWaitLamp for curDealLamp is null");
				connectOrNotLastWaitLamp();
				return;
			} else {
				curDealLamp = curDealInfo.lampInfo;
			}
			if (curDealInfo.isWantToConnect) {
				// The control flag is set even when the lamp turns out to be connected already.
				curDealLamp.setCanControlFlag(true);
				if (BluetoothProfile.STATE_CONNECTED == BLEModel
						.getInstance().getConnectionState(
								curDealLamp.getAddress())) {
					LogUtils.i(TAG,
							"QUIT connectOrNotLastWaitLamp for already Connected");
					connectOrNotLastWaitLamp();
					return;
				}
				BLEModel.getInstance().notifyConnectBLE(
						curDealLamp.getAddress());
				// Removing first keeps at most one timeout pending.
				handlerForConnectCallBack.removeCallbacks(connectCallBack);
				handlerForConnectCallBack.postDelayed(connectCallBack,
						CONNECT_TIMEOUT_TIME);
			} else {
				if (BluetoothProfile.STATE_CONNECTED == BLEModel
						.getInstance().getConnectionState(
								curDealLamp.getAddress())) {
					BLEModel.getInstance().notifyDisconnectBLE(
							curDealLamp.getAddress());
					handlerForConnectCallBack.removeCallbacks(connectCallBack);
					handlerForConnectCallBack.postDelayed(connectCallBack,
							CONNECT_TIMEOUT_TIME);
				} else {
					LogUtils.i(TAG,
							"QUIT connectOrNotLastWaitLamp for already Unconnected");
					connectOrNotLastWaitLamp();
					return;
				}
			}
		}
	}
	
	/**
	 * 定时扫描蓝牙设备
	 */
	private class AutoLinkRunnable implements Runnable{

		@Override
		public void run() {
			// Each run starts a scan and schedules the next one in 90 s; the scan's end leads to
			// the auto-link pass through onBleScanEnd.
			BLEModel.getInstance().notifyStartScan();
			notifyScanDevice(CHECK_LINK_SPACE_TIME);
		}
		
	}
	
	/**
	 * Cancels any pending scan before posting, so each call restarts the countdown: a pull to
	 * refresh passes 0, scans now, and the next timed scan follows 90 s after it.
	 */
	private void notifyScanDevice(long delayTime) {
		scanBleDeviceHandler.removeCallbacks(autoLinkRunnable);
		scanBleDeviceHandler.postDelayed(autoLinkRunnable, delayTime);
	}
	
	/**
	 * One queue entry: the lamp and whether the step connects (true) or disconnects (false) it.
	 */
	private static class LampDealInfo {
		LampInfo lampInfo;
		boolean isWantToConnect = true;

		public LampDealInfo(LampInfo lampInfo, boolean isWantToConnect) {
			this.lampInfo = lampInfo;
			this.isWantToConnect = isWantToConnect;
		}

	}

}
