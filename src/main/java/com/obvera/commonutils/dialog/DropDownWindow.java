/*
 * Builds and immediately shows a list popup under an anchor view, where each row shows a
 * DropDownBean title in a checked or unchecked style. Before display, rows whose title matches
 * filterValue are marked checked on the caller's own beans. A row tap reports its position to
 * ItemClickListener. In single mode the window then closes, while the multiple-choice constructor
 * keeps it open and toggles the row's check state. Constructing an instance is enough to display
 * it, so the anchor must already be attached and laid out.
 */
package com.obvera.commonutils.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvera.commonutils.R;
import com.obvera.commonutils.network.bean.DropDownBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class DropDownWindow extends PopupWindow {
    private static final String TAG = "DropDownWindow";
    private TypeSelectAdapter adapter;
    private ItemClickListener listener;

    public  interface ItemClickListener{
        void onItemClick(int position);
    }

    /**
     * parent supplies both the anchor and the content width; if it has not been laid out yet, its
     * width is 0.
     */
    public DropDownWindow(Context context, View parent, ArrayList<DropDownBean> data, String filterValue, ItemClickListener listener) {
        super();
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.drop_down_window, null);
        LinearLayout layout = view.findViewById(R.id.drop_down_window_layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth(),LinearLayout.LayoutParams.WRAP_CONTENT));
        RecyclerView listView = view.findViewById(R.id.drop_down_list);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new TypeSelectAdapter(R.layout.adapter_type_select_item);

        // An empty or null filterValue leaves every bean's check state as it was.
        if(!TextUtils.isEmpty(filterValue)){
            Iterator iterator = data.iterator();
            while (iterator.hasNext()){
                DropDownBean next = (DropDownBean)iterator.next();
                // Exact title match: with filterValue "Math", a bean titled "Math" is checked and
                // every other bean unchecked; a null title throws here.
                next.setCheck(next.getTitle().equals(filterValue));
            }
        }

        adapter.setList(data);
        listView.setAdapter(adapter);
        // The listener gets the position before the window closes.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                listener.onItemClick(position);
                DropDownWindow.this.dismiss();
            }
        });

        // Measures with no limits so getMeasuredWidth below has a value before the window is laid
        // out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The x offset aligns the popup's right edge with the anchor's. Content 300 px wide on a
        // 200 px anchor gives -(300 - 200) = -100, shifting it 100 px left; y is 10 px below the
        // anchor.
        this.showAsDropDown(parent,-(view.getMeasuredWidth() - parent.getWidth()),10);
    }

    /**
     * Adds isMultiple, which selects both the matching rule and the click behaviour. As a boxed
     * Boolean, null throws when unboxed, either at the filter loop or on the first tap.
     */
    public DropDownWindow(Context context, View parent, ArrayList<DropDownBean> data, String filterValue, Boolean isMultiple, ItemClickListener listener) {
        super();
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.drop_down_window, null);
        LinearLayout layout = view.findViewById(R.id.drop_down_window_layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth(),LinearLayout.LayoutParams.WRAP_CONTENT));
        RecyclerView listView = view.findViewById(R.id.drop_down_list);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new TypeSelectAdapter(R.layout.adapter_type_select_item);

        if(!TextUtils.isEmpty(filterValue)){
            Iterator iterator = data.iterator();
            while (iterator.hasNext()){
                DropDownBean next = (DropDownBean)iterator.next();
                if(isMultiple){
                    // Substring test: a title is checked when it occurs anywhere in filterValue.
                    // So "Math,Art" checks "Math" and "Art", and also any title contained in
                    // either, such as "Mat".
                    next.setCheck(filterValue.contains(next.getTitle()));
                }else {
                    next.setCheck(next.getTitle().equals(filterValue));
                }
            }
        }

        adapter.setList(data);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DropDownBean item = DropDownWindow.this.adapter.getItem(position);
                // The listener fires before the toggle below, so if it reads the bean it sees the
                // state from before this tap.
                listener.onItemClick(position);
                if(!isMultiple){
                    DropDownWindow.this.dismiss();
                }else {
                    // Multiple mode flips the tapped bean and keeps the window open;
                    // notifyDataSetChanged redraws every row so the new style shows.
                    if(item.isCheck()){
                        item.setCheck(false);
                    }else {
                        item.setCheck(true);
                    }
                    DropDownWindow.this.adapter.notifyDataSetChanged();
                }
            }
        });

        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.showAsDropDown(parent,-(view.getMeasuredWidth() - parent.getWidth()),10);
    }

    private static class TypeSelectAdapter extends BaseQuickAdapter<DropDownBean, BaseViewHolder> {
        public TypeSelectAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Binds one row: sets the title, then picks check_bg with black text for a checked bean,
         * or uncheck_bg with description_color text otherwise.
         */
        @Override
        protected void convert(BaseViewHolder holder, DropDownBean data) {
            TextView titleTv = holder.getView(R.id.title_tv);
            View checkView = holder.getView(R.id.check_view);
            titleTv.setText(data.getTitle());
            if(data.isCheck()){
                checkView.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.check_bg));
                titleTv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
            }else {
                checkView.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.uncheck_bg));
                titleTv.setTextColor(ContextCompat.getColor(getContext(),R.color.description_color));
            }
        }
    }
}
