/*
 * Loads the camera activity layout and exposes its preview view. The size and layout-parameter
 * methods each use textureView on API 21 and above when it is non-null, and surfaceView otherwise.
 * Callers therefore get one view to measure and resize on either path.
 */
package com.b1010.babymoments.managers;

import android.app.Activity;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.b1010.babymoments.R;

public class PreviewManager {
	
	private SurfaceView surfaceView = null;
	private TextureView textureView = null;
	
	public PreviewManager(Activity activity) {
		// Replaces the activity's whole content view, so constructing this again resets the screen
		// to a fresh copy of the layout.
		activity.setContentView(R.layout.camera_activity_old);
		surfaceView = (SurfaceView) activity.findViewById(R.id.SurfaceView01);
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public TextureView getTextureView() {
		return textureView;
	}
	
	// the texture view is used only when it has been set up
	public int getHeight(){
		// Like any Android view size, this reads 0 until the view has been laid out.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && textureView != null){
			return textureView.getHeight();
		}
		else{
			return surfaceView.getHeight();
		}
	}

	public int getWidth(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && textureView != null){
			return textureView.getWidth();
		}
		else{
			return surfaceView.getWidth();
		}
	}
	
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && textureView != null){
			textureView.setLayoutParams(params);
		}
		else{
			surfaceView.setLayoutParams(params);
		}
	}
	
	public android.view.ViewGroup.LayoutParams getLayoutParams(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && textureView != null){
			return textureView.getLayoutParams();
		}
		else{
			return surfaceView.getLayoutParams();
		}
	}
}
