/*
 * Shows a full-screen popup from camera_window2 with camera, library, shoot and cancel buttons,
 * reporting camera 0, library 1 or shoot 2 to a CameraWindowCall before dismissing. The
 * constructor wires the buttons, shows the shoot button only when isSelect is true, and dims the
 * host activity at construction; the dismiss listener restores it.
 */
package com.obvera.commonutils.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.obvera.commonutils.R;

public class CameraWindow2 extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "CameraWindow";

    private Button cameraBtn, fromLibraryBtn, cancelBtn, shootBtn;

    /**
     * Called without a null check, so it must be non-null for the three action buttons.
     */
    private CameraWindowCall windowCall;

    /**
     * The callback runs before dismiss; cancel dismisses without calling it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_btn) {
            //拍照
            windowCall.windowCall(0);
            this.dismiss();
        } else if (v.getId() == R.id.from_library_btn) {
            //打开照片
            windowCall.windowCall(1);
            this.dismiss();
        } else if (v.getId() == R.id.shoot_btn) {
            //拍摄
            windowCall.windowCall(2);
            this.dismiss();
        } else if (v.getId() == R.id.window_cancel_btn) {
            this.dismiss();
        }
    }

    public CameraWindow2(Activity context, boolean isSelect, CameraWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.camera_window2, null);
        View mView = view.findViewById(R.id.popup_button_layout);
        // Down, move and up on popup_button_layout dismiss the window and are consumed; other
        // actions are not handled.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        CameraWindow2.this.dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });
        cameraBtn = view.findViewById(R.id.camera_btn);
        fromLibraryBtn = view.findViewById(R.id.from_library_btn);
        shootBtn = view.findViewById(R.id.shoot_btn);

        cancelBtn = view.findViewById(R.id.window_cancel_btn);

        cameraBtn.setOnClickListener(this);
        fromLibraryBtn.setOnClickListener(this);
        shootBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Only visibility changes here; unlike SelectPopupWindow, the button backgrounds stay as
        // the layout sets them.
        if (!isSelect) {
            shootBtn.setVisibility(View.GONE);
        }else {
            shootBtn.setVisibility(View.VISIBLE);
        }

        //设置SelectPicPopupWindow的View
        this.setContentView(view);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setBackgroundAlpha(context, 0.5f);
        this.setAnimationStyle(R.style.SelectPopupAnimation);
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.transparent));
        //设置透明背景
        this.setBackgroundDrawable(dw);
        // Undoes the constructor's dimming on every dismissal by resetting alpha to 1, which
        // clears FLAG_DIM_BEHIND.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                CameraWindow2.this.setBackgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * A separate type from CameraWindow.CameraWindowCall despite the same name and signature, so a
     * listener for one cannot be passed to the other. type is 0, 1 or 2, as sent by onClick.
     */
    public interface CameraWindowCall {
        void windowCall(int type);
    }

    /**
     * Exactly 1 clears the dim flag on the activity window and any other value sets it; 0.5f gives
     * half alpha with dimming.
     */
    private void setBackgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }
}
