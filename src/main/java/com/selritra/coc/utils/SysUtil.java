/*
 * Shows a dialog that slides up from the bottom with camera, choose and cancel buttons. Each
 * button passes the clicked view to the caller's listener and then dismisses the dialog. The
 * dialog's overridden dismiss starts the slide-down animation on the content layout, and after
 * show the slide-up animation is started on the same layout, alongside the window animation style.
 */
package com.selritra.coc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.selritra.coc.R;

public class SysUtil {
	public static void photoListPopupwindow(final Activity activity,final View popupwindow_calculate_address,final OnClickListener listener){
		final Dialog photoDialog=new Dialog(activity, R.style.dialogphoto){
			// 关闭时播放向下退出的动画
			@Override
			public void dismiss() {
				View layout =  findViewById(R.id.photochooselist);
				layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.outtodown_anim));
				super.dismiss();
			}
		};
		photoDialog.setContentView(R.layout.photochooselist);
		photoDialog.getWindow().getAttributes().windowAnimations = R.style.photoListDialogAnimation;  //设置窗口弹出动画
		Button photoCamera=(Button) photoDialog.findViewById(R.id.tpCamera);
		Button photoChoose=(Button) photoDialog.findViewById(R.id.tpChoose);
		Button photoCancle=(Button) photoDialog.findViewById(R.id.tpCancle);
		photoCamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener gets the clicked button, so it can tell by id which choice was
				// made, and it runs before the dialog closes.
				listener.onClick(v);
				photoDialog.dismiss();
			}
			
		});
		photoChoose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				photoDialog.dismiss();
			}
			
		});
		photoCancle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				photoDialog.dismiss();
			}
			
		});
		View layout = photoDialog.findViewById(R.id.photochooselist);
		photoDialog.show();
		// The entry animation starts only after show, once the content is attached to the window.
		layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.infromdown_anim));
		
	}
}
