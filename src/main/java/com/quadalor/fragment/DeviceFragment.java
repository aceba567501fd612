/*
 * Shows the lamp list: onCreateView inflates the layout, passes the activity to LampListView.init
 * and sets the activity's shared background layer. dealAfterFragSelected sets that background
 * again when the tab is reselected, and onDestroy hands teardown to the list view.
 */
package com.quadalor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalor.view.LampListView;
import com.lorvoro.loveme.R;

public class DeviceFragment extends BaseFragment {

	private String TAG = DeviceFragment.class.getSimpleName();

	private View holdView;
	private LampListView lampListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		holdView = inflater.inflate(R.layout.view_lamplist, container, false);
		initView();
		return holdView;
	}

	private void initView() {
		lampListView = (LampListView) holdView.findViewById(R.id.lampListView);
		lampListView.init(getActivity());
		
		getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
	}

	@Override
	public void onDestroy() {
		// lampListView stays null if onCreateView never ran, so the guard skips teardown in that
		// case.
		if (lampListView != null) {
			lampListView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void dealAfterFragSelected() {
		if (getActivity() != null && getActivity().findViewById(R.id.bgLayer) != null) {
			getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
		}
	}
	
	
}
