package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard when the window does not resize for it
 * (full-screen pages such as a WebView): whenever the visible part of the window changes, the
 * content view's height follows it, and goes back to filling the window once the keyboard hides.
 */
public class KeyBoardListener {

    private final Activity activity;
    private View content;
    private ViewGroup.LayoutParams contentParams;
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    /** Starts following the window's visible height; call it after the content view is set. */
    public void init() {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        contentParams = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeContent);
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight <= 0 || usableHeight == usableHeightPrevious) {
            return;
        }
        int windowHeight = content.getRootView().getHeight();
        // A keyboard takes more than a quarter of the window; less is a status or navigation bar.
        if (windowHeight - usableHeight > windowHeight / 4) {
            contentParams.height = usableHeight;
        } else {
            contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
