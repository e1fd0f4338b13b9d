/*
 * Keeps its own stack of fragment records next to a FragmentManager and switches fragments by
 * hiding the current one and adding or showing the next, never replacing it. show() switches,
 * pushes a record and sets currentShowFragment; back() pops records, skips any not flagged for the
 * back stack, and restores the fragment of the record left on top. The optional callback hears
 * before and after each change, with operate 1 for a switch and 0 for a full clear.
 */
package com.velvibex.baselib.base.kit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.Stack;

public class FragBackTool {

	/**
	 * beforeChanged sees the fragment about to leave; afterChanged sees the new one, or null after
	 * a clear.
	 */
	public interface OnChangedCallBack {
		void afterChanged(int operate, Fragment currentShowFragment);

		void beforeChanged(int operate, Fragment currentShowFragment);
	}

	private OnChangedCallBack onChangedCallBack = null;

	private FragmentManager           fragmentManager;
	private Stack<FragBackInfo>       fragBackInfoStack = new Stack<>();
	private Fragment                  currentShowFragment = null;
	/**
	 * When true, a class already on top is not shown again, and older records of that class are
	 * dropped before a new push.
	 */
	private boolean                   keepFragSingle      = false;

	public FragBackTool(FragmentManager fragmentManager) {
		this(fragmentManager, false);
	}

	public FragBackTool(FragmentManager fragmentManager, boolean keepFragSingle) {
		this.fragmentManager = fragmentManager;
		this.keepFragSingle = keepFragSingle;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setOnChangedCallBack(OnChangedCallBack onChangedCallBack) {
		this.onChangedCallBack = onChangedCallBack;
	}


	public void show(int containerViewId, Fragment fragment) {
		show(containerViewId, fragment, true);
	}

	public void show(int containerViewId, Fragment fragment, boolean isInBackStack) {
		show(containerViewId, fragment, null, isInBackStack);
	}


	public void show(int containerViewId, Fragment fragment, Bundle args, boolean isInBackStack) {
		if (keepFragSingle && hadInstanceOnTheTopOfStack(fragment.getClass())) {
			return;
		}
		if (keepFragSingle && !hadInstanceOnTheTopOfStack(fragment.getClass())) {
			clearAllFragBackInfos(fragment.getClass());
		}

		// Explicit args replace the fragment's own; otherwise its existing arguments are stored in
		// the record.
		if (args != null) {
			fragment.setArguments(args);
		} else {
			args = fragment.getArguments();// 带参数到栈
		}
		doBeforeChanged(1);
		// The switch runs before the push and the assignment, so getCurrentShowFragment still
		// returns the outgoing fragment to hide.
		switchFragment(fragmentManager.beginTransaction(), containerViewId, getCurrentShowFragment(), fragment);
		fragBackInfoStack.push(new FragBackInfo(containerViewId, fragment, isInBackStack, args));
		currentShowFragment = fragment;
		doAfterChanged(1);
	}

	/**
	 * A stack size equal to step fails; otherwise back() runs step times and its results are
	 * ignored. Size 5 with step 3 pops three times and returns true; size 2 with step 4 pops once,
	 * the later calls return false, yet true is returned.
	 */
	public boolean back(int step) {
		if (step == 1) {
			return back();
		} else if (fragBackInfoStack.size() == step) {// 总数量不足以满足需求
			return false;
		} else if (fragBackInfoStack.empty()) {
			return false;
		} else {
			for (int i = 0; i < step; i++) {
				back();
			}
			return true;
		}
	}


	/**
	 * The last record is never popped. After the top is dropped, records not flagged for the back
	 * stack are discarded until one is found; if none is found, the stack is left empty and false
	 * is returned.
	 */
	public boolean back() {
		if (fragBackInfoStack.size() == 1) {
			return false;
		} else if (fragBackInfoStack.empty()) {
			return false;
		} else {
			fragBackInfoStack.pop();
			FragBackInfo lastReturnableStepRecord = getLastReturnableStepRecord();
			if (lastReturnableStepRecord == null) {// 没有新增的步骤了
				return false;
			}
			Fragment fragment = lastReturnableStepRecord.recoverFragmentByReflect();
			// A null recovered fragment leaves the screen and currentShowFragment unchanged, yet
			// back() still returns true.
			if (fragment != null) {
				doBeforeChanged(1);
				switchFragment(fragmentManager.beginTransaction(), lastReturnableStepRecord.getContainerRId(), getCurrentShowFragment(), fragment);
				currentShowFragment = fragment;
				doAfterChanged(1);
			}
			return true;
		}
	}


	/**
	 * Returns -1 when the target is already visible, otherwise the commit id; on first add a
	 * fragment is tagged with its canonical class name, the tag that clear later matches.
	 */
	public int switchFragment(FragmentTransaction transaction, int containerViewId, Fragment fromFragment, Fragment toFragment) {
		if (toFragment.isVisible()) {
			return -1;
		} else if (!toFragment.isAdded()) {// 第一次显示,需要检查oldFragment有没有
			if (fromFragment == null) {
				return transaction.add(containerViewId, toFragment, toFragment.getClass().getCanonicalName()).commitAllowingStateLoss();
			}
			return transaction.hide(fromFragment).add(containerViewId, toFragment, toFragment.getClass().getCanonicalName()).commitAllowingStateLoss();
		} else if (fromFragment == null) {
			return transaction.show(toFragment).commitAllowingStateLoss();
		} else {
			return transaction.hide(fromFragment).show(toFragment).commitAllowingStateLoss();
		}
	}


	public boolean canGoBack() {
		if (fragBackInfoStack.empty()) {
			return false;
		} else {
			// Works on a copy: it drops the current record and counts the rest that back() may
			// land on. For A in the back stack, B not, and C current, only A counts, so the result
			// is true.
			Stack<FragBackInfo> tempStack = new Stack<>();
			tempStack.addAll(fragBackInfoStack);
			tempStack.pop();

			int size = 0;
			if (!tempStack.empty()) {
				for (FragBackInfo fragBackInfo : tempStack) {
					if (fragBackInfo.isInBackStack()) {
						size++;
					}
				}
			}
			return size > 0;
		}
	}


	public Fragment getCurrentShowFragment() {
		return currentShowFragment;
	}

	public Stack<FragBackInfo> getFragBackInfoStack() {
		return fragBackInfoStack;
	}

	public void clear(Fragment exclueFragment) {
		clearAllFragBackInfos(false, exclueFragment);
	}

	public void clear() {
		clearAllFragBackInfos(false, null);
	}

	/**
	 * With isKeepTopOfStack, the old top is pushed back only if a fragment is showing. Otherwise,
	 * if one is showing, every fragment in the manager is removed in one transaction, not only
	 * those this tool added, except those sharing the excluded fragment's tag.
	 */
	public void clearAllFragBackInfos(boolean isKeepTopOfStack, Fragment exclueFragment) {
		if (fragBackInfoStack.empty()) {
			return;
		}
		FragBackInfo fragBackInfo = fragBackInfoStack.peek();
		fragBackInfoStack.clear();
		if (isKeepTopOfStack) {
			if (currentShowFragment != null) {
				fragBackInfoStack.push(fragBackInfo);
			}
		} else {
			if (currentShowFragment != null) {
				doBeforeChanged(0);
				List<Fragment> fragments = fragmentManager.getFragments();
				if (!fragments.isEmpty()) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					for (Fragment fragment : fragments) {
						if (exclueFragment != null
								&& fragment.getTag() != null
								&& exclueFragment.getTag() != null
								&& fragment.getTag().equals(exclueFragment.getTag())) {
							continue;
						}
						transaction.remove(fragment);
					}
					transaction.commitAllowingStateLoss();
				}
				currentShowFragment = null;
				doAfterChanged(0);
			}
		}
	}

	private FragBackInfo getLastReturnableStepRecord() {
		if (fragBackInfoStack.isEmpty()) {
			return null;
		} else {
			FragBackInfo info = fragBackInfoStack.pop();
			if (!info.isInBackStack()) {
				return getLastReturnableStepRecord();
			} else {
				// Stack.push returns its argument, so the record goes back on top and is returned
				// in one step.
				return fragBackInfoStack.push(info);
			}
		}
	}

	public boolean hadInstanceOnTheTopOfStack(Class<? extends Fragment> fragmentClazz) {
		if (fragBackInfoStack.empty()) {
			return false;
		} else {
			final String clazzName = fragmentClazz.getName();
			return fragBackInfoStack.peek().getFragClassName().equals(clazzName);
		}
	}

	/**
	 * Matches are gathered first and removed afterwards, so the stack is not changed while it is
	 * being iterated.
	 */
	private void clearAllFragBackInfos(Class<? extends Fragment> fragmentClazz) {
		if (fragBackInfoStack.empty()) {
			return;
		}
		final String clazzName = fragmentClazz.getName();
		Stack<FragBackInfo> clearlist = new Stack<>();
		for (FragBackInfo fragBackInfo : fragBackInfoStack) {
			if (fragBackInfo.getFragClassName().equals(clazzName)) {
				clearlist.push(fragBackInfo);
			}
		}
		fragBackInfoStack.removeAll(clearlist);
	}

	private void doBeforeChanged(int operate) {
		if (onChangedCallBack != null) {
			onChangedCallBack.beforeChanged(operate, getCurrentShowFragment());
		}
	}

	private void doAfterChanged(int operate) {
		if (onChangedCallBack != null) {
			onChangedCallBack.afterChanged(operate, getCurrentShowFragment());
		}
	}
}
