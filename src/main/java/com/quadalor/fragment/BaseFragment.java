/*
 * Base fragment with two empty hooks, for tab selection and leaving, that subclasses override.
 */
package com.quadalor.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public void dealAfterFragSelected() {
	}

	public void quitFrag() {
	}
}
