package org.cocos2dx.cpp;

import android.os.Bundle;

/**
 * The child fragment that Fragment1 adds once into its realtabcontent frame.
 */
public class Fragment11 extends BaseFragment {

	public static BaseFragment newInstance(int index) {
		
		BaseFragment fragment = new Fragment11();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}
}
