/*
 * Lets a SimpleAdapter put Bitmap values into ImageViews; for any other view or value it returns
 * false, so the adapter binds it itself.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

public class MyViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean result = false;
		if(view instanceof ImageView && data instanceof Bitmap){
			((ImageView)view).setImageBitmap((Bitmap)data);
			result = true;
		}       
		return result;
	}

}
