/*
 * Records one fragment show: its container id, the fragment held weakly, its class name and its
 * arguments. recoverFragmentByReflect returns the same instance while it is alive. Otherwise it
 * rebuilds a fragment from the stored class name and arguments, which is why the class name is
 * captured at construction.
 */
package com.velvibex.baselib.base.kit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * FragBackTool 栈中的一条记录：一次 show 的容器、Fragment 与参数
 */
public class FragBackInfo {

	private final int                      containerRId;
	private final WeakReference<Fragment>  wrFragment;
	/**
	 * Stored up front because the weak reference may be cleared before recovery is needed.
	 */
	private final String                   fragClassName;
	private final boolean                  isInBackStack;
	private final Bundle                   args;

	public FragBackInfo(int containerRId, Fragment fragment, boolean isInBackStack, Bundle args) {
		this.containerRId = containerRId;
		this.wrFragment = new WeakReference<>(fragment);
		this.fragClassName = fragment.getClass().getName();
		this.isInBackStack = isInBackStack;
		this.args = args;
	}

	public boolean isInBackStack() {
		return isInBackStack;
	}

	public int getContainerRId() {
		return containerRId;
	}

	public String getFragClassName() {
		return fragClassName;
	}

	/**
	 * Returns the instance that was shown, since fragments keep state set by their newInstance
	 * factories. Only when that instance is gone is a new one made by reflection with the saved
	 * args; null when that fails.
	 */
	public Fragment recoverFragmentByReflect() {
		Fragment fragment = wrFragment.get();
		if (fragment != null) {
			return fragment;
		}
		try {
			// This needs an accessible no-argument constructor; otherwise the exception is caught
			// and null is returned.
			fragment = (Fragment) Class.forName(fragClassName).getDeclaredConstructor().newInstance();
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
