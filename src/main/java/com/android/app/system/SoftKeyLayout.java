/*
 * Reports the height of the window's visible area to a listener on each measure pass, so a caller
 * can tell when the soft keyboard shrinks that area.
 */
package com.android.app.system;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutCompat;
import android.widget.FrameLayout;

/**
 * ソフトキーボードが表示・非表示になった認識する Layout。
 */
public class SoftKeyLayout extends LinearLayoutCompat {
    /** 変化を通知するリスナ */
    public interface OnMeasureChangeListener {
        /** Linner内容領域の高さを通知するメソッド */
    	public void onMeasureChange(int excludeSystemBarHeight);
    }
    
	
    public FrameLayout frameLayout_;
    public Activity     activity_;
    
    private OnMeasureChangeListener listener_;

    /** constructor */
    public SoftKeyLayout(Activity activity, FrameLayout layout)
    {
        // The view is built on the application context, while the activity is kept separately in
        // activity_.
        super( activity.getApplicationContext() );
        this.activity_    = activity;
        this.frameLayout_ = layout;
    }

    @Override
    protected  void  onMeasure(int widthSpec, int heightSpec)
    {
        Rect rect = new Rect();
        frameLayout_.getWindowVisibleDisplayFrame(rect);
        // The visible frame excludes the system bars and the keyboard; for example, top 72 and
        // bottom 1200 give 1128.
        int height = rect.bottom - rect.top;
        
        if (listener_ != null) {
            listener_.onMeasureChange(height);
        }
        // The listener runs before the normal measure, which must still happen so the layout gets
        // a size.
        super.onMeasure(widthSpec, heightSpec);
    }


    /** リスナを設定する */
    public void setListener(OnMeasureChangeListener listener) {
        listener_ = listener;
    }

}
