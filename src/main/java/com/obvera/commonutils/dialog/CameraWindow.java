/*
 * Shows a full-screen popup with camera, library, delete and cancel buttons, passing the chosen
 * action to a CameraWindowCall as an int code and then dismissing. Both constructors repeat the
 * same setup: inflate camera_window, route every button to onClick, dim the host activity, and
 * restore it from the dismiss listener. The second constructor also sets the delete button's
 * visibility from isSelect, while the first leaves it as the layout declares. A change to the
 * shared setup has to be made in both constructors.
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

public class CameraWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "CameraWindow";

    private Button cameraBtn, fromLibraryBtn, cancelBtn, deleteBtn;

    /**
     * Set once per constructor and called without a null check.
     */
    private CameraWindowCall windowCall;

    /**
     * Codes are camera 0, library 1 and delete 2; cancel only dismisses. The callback runs before
     * dismiss, so the activity is still dimmed while the caller handles it.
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
        } else if (v.getId() == R.id.delete_btn) {
            //删除
            windowCall.windowCall(2);
            this.dismiss();
        } else if (v.getId() == R.id.window_cancel_btn) {
            this.dismiss();
        }
    }

    /**
     * Dimming is applied here, when the object is built, not when it is shown; a window that is
     * built but never dismissed leaves the activity dimmed.
     */
    public CameraWindow(Activity context, CameraWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.camera_window, null);
        View mView = view.findViewById(R.id.popup_button_layout);
        // Any down, move or up on popup_button_layout dismisses the window and consumes the event;
        // other actions return false.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        CameraWindow.this.dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });
        cameraBtn = view.findViewById(R.id.camera_btn);
        fromLibraryBtn = view.findViewById(R.id.from_library_btn);
        cancelBtn = view.findViewById(R.id.window_cancel_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);

        cameraBtn.setOnClickListener(this);
        fromLibraryBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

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
        // Runs on every dismissal, including those from the touch listener and the buttons, and
        // puts the activity back to alpha 1 with the dim flag cleared.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                CameraWindow.this.setBackgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Same setup as the first constructor, plus delete-button visibility. isSelect is a boxed
     * Boolean, so null throws NullPointerException when unboxed at the check below, after the
     * activity has already been dimmed.
     */
    public CameraWindow(Activity context, Boolean isSelect, CameraWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.camera_window, null);
        View mView = view.findViewById(R.id.popup_button_layout);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        CameraWindow.this.dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });
        cameraBtn = view.findViewById(R.id.camera_btn);
        fromLibraryBtn = view.findViewById(R.id.from_library_btn);
        cancelBtn = view.findViewById(R.id.window_cancel_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);

        cameraBtn.setOnClickListener(this);
        fromLibraryBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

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
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                CameraWindow.this.setBackgroundAlpha(context, 1f);
            }
        });

        // true makes delete VISIBLE; false makes it GONE, so it also takes no space and code 2
        // cannot be sent.
        if (isSelect) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }

    }

    /**
     * type is 0 for camera, 1 for library and 2 for delete.
     */
    public interface CameraWindowCall {
        void windowCall(int type);
    }

    /**
     * Acts on the activity's window: exactly 1 clears FLAG_DIM_BEHIND and any other value sets it.
     * For example, 0.5f sets alpha 0.5 with dimming on, and 1f restores full opacity.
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
