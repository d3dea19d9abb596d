/*
 * Shows a full-screen popup of picture actions and reports the tapped action to a caller-supplied
 * SelectPopupWindowCall as an int code, then dismisses itself. The constructor inflates the layout
 * and routes every button to onClick. It also uses isSelect to show or hide the shoot button and
 * to swap button backgrounds. The host activity is dimmed in the constructor, before the caller
 * shows the window, and only the dismiss listener undoes that dimming, so each built window must
 * end in a dismissal.
 */
package com.obvera.commonui.dialog;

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

import com.obvera.commonui.R;

public class SelectPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "MyPopupWindow";

    private Button cameraBtn, fromLibraryBtn, cancelBtn, shootBtn;

    /**
     * Never null-checked: a null callback throws NullPointerException on the first three buttons,
     * while cancel still works.
     */
    private SelectPopupWindowCall windowCall;

    /**
     * Codes sent are camera 0, library 1 and shoot 2; cancel sends nothing. The callback runs
     * before dismiss, so the dim is removed only after the caller's handler returns.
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

    public SelectPopupWindow(Activity context, boolean isSelect, SelectPopupWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.select_popup_window, null);
        View mView = view.findViewById(R.id.popup_button_layout);
        // Any down, move or up on this layout dismisses the window and consumes the event by
        // returning true; other actions, such as cancel, return false and pass on.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        SelectPopupWindow.this.dismiss();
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
        cancelBtn.setOnClickListener(this);
        shootBtn.setOnClickListener(this);

        // With isSelect false the shoot button is GONE and the library button takes
        // from_library_btn_bg; with true that background moves to the shoot button and the library
        // button gets shoot_selector.
        if (!isSelect) {
            shootBtn.setVisibility(View.GONE);
            fromLibraryBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.from_library_btn_bg));
        }else {
            shootBtn.setVisibility(View.VISIBLE);
            fromLibraryBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.shoot_selector));
            shootBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.from_library_btn_bg));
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
        // Runs on every dismissal, whether from a button or the touch listener, and resets the
        // activity to alpha 1, which also clears the dim flag.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                SelectPopupWindow.this.setBackgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Relabels only the camera and library buttons; the shoot button keeps its layout text.
     */
    public void setSelectText(String camera, String fromLibrary){
        cameraBtn.setText(camera);
        fromLibraryBtn.setText(fromLibrary);
    }

    public interface SelectPopupWindowCall {
        void windowCall(int type);
    }

    /**
     * Edits the host activity's window, not the popup. Alpha exactly 1 clears FLAG_DIM_BEHIND and
     * any other value sets it, so 0.5f gives alpha 0.5 with dimming on. setAttributes is what
     * pushes the change to the window.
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
