/*
 * A full-screen popup that hosts the gesture pattern view, used both to draw a new pattern and to
 * unlock with a stored one. init must run before showMoreWindow, because it sets the size, the
 * status-bar offset and sph. Each show inflates fresh content and wires the forget, return and
 * pattern callbacks. The pattern view's result codes then drive the hint text, a shake animation,
 * dismissal and the success listener. A non-empty "password" string in sph means a lock exists,
 * which hides the return button and stops outside touches from closing the window.
 */
package fenbevia.com.gesture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenbevia.com.R;

public class MoreWindow extends PopupWindow {

    /**
     * Package-visible so SGestureLockHelper can compare it with the calling activity when deciding
     * whether to reuse this window.
     */
    Activity mContext;
    private int mWidth;
    private int mHeight;
    private Handler mHandler = new Handler();
    /**
     * Taken as the top of the visible frame and used as the y offset in showAtLocation, so the
     * content starts below the status bar.
     */
    private int statusBarHeight;
    private SharedPreferencesHelper sph;
    private AnimatorSet animatorSet;
    private TextView tv;
    private ImageView iv;
    private OnSucceedListener onSucceedListener;
    private OnCleanListener onCleanListener;

    private LocusPassWordView mPwdView;

    private String TAG = MoreWindow.class.getSimpleName();

    public MoreWindow(Activity context) {

        this.mContext = context;
    }

    /**
     * Sizes the popup to the full display, so a 1080x1920 screen gives a 1080x1920 window.
     */
    public void init() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        sph = SharedPreferencesHelper.getInstance(mContext);

        setWidth(mWidth);
        setHeight(mHeight);
    }

    /**
     * The layout is inflated again on every call, so hint text, visibility and listeners start
     * from the current stored state.
     */
    public void showMoreWindow(View parent, int mark_h) {
        RelativeLayout items = (RelativeLayout) LayoutInflater
                .from(mContext).inflate(R.layout.draw_pwd, null);
        setContentView(items);

        initView(items);

        // With a stored pattern the window is neither outside-touchable nor focusable, so the user
        // has to go through the pattern view.
        setOutsideTouchable(!isHaveLock());
        setFocusable(!isHaveLock());
        // 显示PopupWindow
        showAtLocation(parent, Gravity.TOP, 1001, statusBarHeight);
    }

    /**
     * 关闭手势密码
     */
    public static void closeLock(){
        // Static, so the switch can clear the pattern without holding a window instance; it only
        // delegates to LocusPassWordView.
        LocusPassWordView.resetPasswd();
    }

    private void initView(RelativeLayout items) {
        // A new set for each inflated layout, so setUI animates the current text view and not one
        // from an earlier show.
        animatorSet = new AnimatorSet();
        tv = items.findViewById(R.id.multi_tv_token_time_hint);
        iv = items.findViewById(R.id.lock_return);
        mPwdView = items.findViewById(R.id.mPassWordView);

        items.findViewById(R.id.forget_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处可作为验证
                if(onCleanListener.onClean()){
                    //不需要理会正负，只需return boolean
                    Toast.makeText(mContext.getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
                    LocusPassWordView.resetPasswd();
                    MoreWindow.this.dismiss();
                }

            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreWindow.this.dismiss();
            }
        });
        String pwdSP = sph.getString("password", "");
        // An empty stored value means a first-time draw, so the return button is shown to allow
        // backing out; otherwise it is hidden during unlock.
        if (pwdSP.length() == 0) {
            tv.setText("绘制解锁图案");
            iv.setVisibility(View.VISIBLE);
        } else {
            tv.setText("输入密码解锁");
            iv.setVisibility(View.GONE);
        }
        mPwdView.setOnHandlerListener(new LocusPassWordView.OnHandlerListener() {
            @Override
            public void onHandler(int condition) {
                // 4097 and 4099 dismiss the window, and 4099 also calls onSucceedListener, which
                // must therefore be set. 4098, 4100 and 4101 turn the text red before shaking it,
                // and unlisted codes are ignored.
                switch (condition) {
                    case 4096:
                        setUI("再一次绘制解锁图案");
                        break;
                    case 4097:
                        setUI("绘制图案成功");
                        dismiss();
                        break;
                    case 4098:
                        tv.setTextColor(Color.RED);
                        setUI("与上一次绘制的不一致,请重新绘制");
                        break;
                    case 4099:
                        setUI("密码输入正确");
                        dismiss();
                        onSucceedListener.onSucceed();
                        break;
                    case 4100:
                        tv.setTextColor(Color.RED);
                        setUI("密码错误,请重新输入");
                        break;
                    case 4101:
                        tv.setTextColor(Color.RED);
                        setUI("手势密码至少要有4位,请重新输入");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shakes the text sideways with offsets that shrink from 20 to 12, 6 and 3 pixels before
     * returning to 0, over 1000 ms.
     */
    private void setUI(String hint) {
        tv.setText(hint);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(tv, "translationX", 0f, 20f, -20f, 12f, -12f, 6f, -6f, 3f, -3f, 0f)
        );
        animatorSet.setDuration(1000).start();
    }

    public void SetOnSucceedListener(OnSucceedListener onSucceedListener) {
        this.onSucceedListener = onSucceedListener;
    }

    public void SetOnCleanListener(OnCleanListener onCleanListener) {
        this.onCleanListener = onCleanListener;
    }

    /**
     * Reads the same "password" key as initView, so the two always agree on whether a lock exists.
     */
    public boolean isHaveLock() {
        String pwdSP = sph.getString("password", "");
        if(pwdSP.length()>0){
            return true;
        }
        return false;
    }

    public interface OnSucceedListener {
        void onSucceed();
    }

    public interface OnCleanListener {
        /**
         * The returned value gates the forget-password reset.
         */
        boolean onClean();
    }
}
