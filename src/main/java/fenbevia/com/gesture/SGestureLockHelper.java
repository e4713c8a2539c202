/*
 * A lazily created singleton that keeps one MoreWindow and ties it to a switch. The window is
 * rebuilt only when none exists or it belongs to another activity. The switch's checked state
 * mirrors whether a pattern is stored. If one is stored, the unlock window opens after a short
 * delay; turning the switch on without one opens the drawing window, and turning it off clears the
 * pattern.
 */
package fenbevia.com.gesture;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;

public class SGestureLockHelper {
    private static SGestureLockHelper sGestureLockHelper;

    private MoreWindow mMoreWindow;

    private SGestureLockHelper() {
    }

    public static SGestureLockHelper getInstance() {
        if (sGestureLockHelper == null) {
            sGestureLockHelper = new SGestureLockHelper();
        }
        return sGestureLockHelper;
    }


    public MoreWindow showMoreWindow(final Activity context, final View view, final Switch switch1) {
        // Reusing a window across activities would show it against the wrong window context, so a
        // change of activity forces a fresh init.
        if (null == mMoreWindow || mMoreWindow.mContext != context) {
            mMoreWindow = new MoreWindow(context);
            mMoreWindow.init();
        }
        if(mMoreWindow.isHaveLock()){
            // These setChecked calls run before the change listener is attached, so they do not
            // trigger drawing or clearing.
            switch1.setChecked(true);
            // The 100 ms delay lets the just-set content view attach to its window before
            // showAtLocation uses it as the anchor.
            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {
                    mMoreWindow.showMoreWindow(view,100);
                }
            }, 100);

        }else {
            switch1.setChecked(false);
        }
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Checking while a pattern already exists opens nothing.
                    if(!mMoreWindow.isHaveLock()){
                        mMoreWindow.showMoreWindow(view,100);
                    }
                }else {
                    MoreWindow.closeLock();
                }
            }
        });
        // Re-syncs the switch on every dismissal. For example, closing the drawing window without
        // saving sets it to false, which also runs closeLock through the listener above.
        mMoreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(mMoreWindow.isHaveLock()){
                    switch1.setChecked(true);
                }else {
                    switch1.setChecked(false);
                }
            }
        });

        return mMoreWindow;
    }


}
