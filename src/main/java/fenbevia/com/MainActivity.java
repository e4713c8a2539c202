/*
 * Locks the screen to portrait and inflates the main layout. It passes the root view and the
 * switch to the gesture lock helper, which returns a popup window. It then sets a success listener
 * and a clear listener on that window. The clear listener always returns true, so the window's
 * forget-password button always resets the pattern.
 */
package fenbevia.com;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import fenbevia.com.gesture.MoreWindow;
import fenbevia.com.gesture.SGestureLockHelper;

public class MainActivity extends Activity {

    private Switch switch1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The root view is kept because the helper also uses it as the anchor for showing the
        // popup.
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(inflate);
        switch1 = findViewById(R.id.switch1);
        //这里可以放到应用初始化方法里加载，因为需要view所所以放在这了
        MoreWindow moreWindow = SGestureLockHelper.getInstance().showMoreWindow(this,inflate,switch1);
        moreWindow.SetOnSucceedListener(new MoreWindow.OnSucceedListener() {
            @Override
            public void onSucceed() {

            }
        });
        //SetOnCleanListener 这个对外接口是用来清除密码做的验证
        //我这里是做演示清除密码时用的验证逻辑，具体根据项目需求而定。
        moreWindow.SetOnCleanListener(new MoreWindow.OnCleanListener() {
            @Override
            public boolean onClean() {

                // Returning true makes the forget-password click show a toast, reset the pattern
                // and dismiss the window; returning false would leave everything as it is.
                return true;
            }
        });
    }
}
