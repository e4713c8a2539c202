/*
 * Draws a 3×3 pattern pad and turns a finger drag into a string of point indices 0–8 in the order
 * they were touched. Touch events collect points into selected, and onDraw paints the circles, the
 * lines between points and a trailing line to the finger. On lift, check() compares the string
 * with the saved "password" preference or, when none is saved, runs an enter-then-confirm flow
 * kept in firstPwd, and reports an int code to the listener. The error flag set there turns the
 * pattern red until the next ACTION_DOWN clears it.
 */
package fenbevia.com.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3手势密码盘
 */
public class LocusPassWordView extends View {

    private static final int COLOR_NORMAL = Color.LTGRAY;
    private static final int COLOR_SELECTED = Color.rgb(25, 118, 210);
    private static final int COLOR_ERROR = Color.RED;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> selected = new ArrayList<Integer>();
    private float moveX, moveY;
    private boolean drawing;
    private boolean error;
    //第一次绘制的图案，等待再次确认
    private String firstPwd;
    private OnHandlerListener onHandlerListener;

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    /**
     * 清除保存的手势密码，MoreWindow.init()已创建SharedPreferencesHelper
     */
    public static void resetPasswd() {
        SharedPreferencesHelper.getInstance(null).putString("password", "");
    }

    public void setOnHandlerListener(OnHandlerListener onHandlerListener) {
        this.onHandlerListener = onHandlerListener;
    }

    /**
     * Side of one grid cell, taken from the shorter view side so the grid stays square and
     * anchored top-left; a 600×900 view gives 200.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Index i sits in column i % 3 and row i / 3, so point 5 with a 200 cell is centred at (500,
     * 300).
     */
    private float pointX(int i) {
        return (i % 3 + 0.5f) * cell();
    }

    private float pointY(int i) {
        return (i / 3 + 0.5f) * cell();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            // Unselected points are grey; selected ones are red after a failed check, otherwise
            // blue.
            paint.setColor(!selected.contains(i) ? COLOR_NORMAL : error ? COLOR_ERROR : COLOR_SELECTED);
            canvas.drawCircle(pointX(i), pointY(i), cell() / 6, paint);
        }
        paint.setColor(error ? COLOR_ERROR : COLOR_SELECTED);
        // Joins each selected point to the previous one, in selection order.
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1), b = selected.get(i);
            canvas.drawLine(pointX(a), pointY(a), pointX(b), pointY(b), paint);
        }
        // While the finger is down, a line runs from the last selected point to the current touch
        // position.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(pointX(last), pointY(last), moveX, moveY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored for every action so onDraw can draw the trailing line.
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                error = false;
                drawing = true;
                //按下的点也要选中，继续走到MOVE
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // Centres are one cell apart and the hit radius is a third of a cell, so one
                    // event selects at most one point; a point already in the list is never added
                    // again, so 0,1,2,1,5 yields "0125".
                    if (!selected.contains(i) && Math.hypot(moveX - pointX(i), moveY - pointY(i)) < cell() / 3) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                check();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP events coming to this view.
        return true;
    }

    /**
     * 判断绘制的图案，把结果码交给监听
     */
    private void check() {
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            sb.append(i);
        }
        String pwd = sb.toString();
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(getContext());
        String pwdSP = sph.getString("password", "");
        int condition;
        // The length test comes first, so a short pattern never becomes firstPwd or a saved
        // password.
        if (pwd.length() < 4) {
            condition = 4101;
        } else if (pwdSP.length() > 0) {
            condition = pwdSP.equals(pwd) ? 4099 : 4100;
        } else if (firstPwd == null) {
            // The first entry is kept and the pad cleared for the confirming draw; after a
            // mismatch firstPwd is not reset, so later draws are still compared with it.
            firstPwd = pwd;
            selected.clear();
            condition = 4096;
        } else if (firstPwd.equals(pwd)) {
            sph.putString("password", pwd);
            condition = 4097;
        } else {
            condition = 4098;
        }
        // Selection is left in place on these failing codes so the pattern is drawn red.
        error = condition == 4098 || condition == 4100 || condition == 4101;
        if (onHandlerListener != null) {
            onHandlerListener.onHandler(condition);
        }
    }

    public interface OnHandlerListener {
        void onHandler(int condition);
    }
}
