/*
 * Shows a full-screen splash image and then opens the game's next activity, looked up by class
 * name. For the CMCC_ANDGAME carrier suffix, it falls back to an orientation-specific image when
 * no ck_splash drawable exists. In that case it also loads the megjb native library on a worker
 * thread and opens GameOpenActivity 500 ms later. Otherwise it opens com.ixdaro.MainActivity after
 * 2 s, or at once when no splash image exists. startNextActivity finishes the splash once the next
 * activity starts.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.LogUtil;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private String activityName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appendAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Left empty so Back cannot close the splash before the next activity opens.
     */
    @Override
    public void onBackPressed() {
        
    }

    private void appendAnimation() {
        final ImageView image = new ImageView(this);
        final Handler handler = new Handler(getMainLooper());
        // 优先使用SDK配置的闪屏图片
        int idSplash = getResources().getIdentifier("ck_splash", "drawable", getPackageName());
        setContentView(image,idSplash);
        // 和游戏渠道闪屏初始化
        if("CMCC_ANDGAME".equals(CKSDK.getInstance().getCarriersSubfix())) {
            if(idSplash == 0) {
                if(CommonUtil.isLandscape(this)){
                    idSplash = getResources().getIdentifier("common_splash_lan", "drawable", getPackageName());
                } else {
                    idSplash = getResources().getIdentifier("common_splash_por", "drawable", getPackageName());
                }
                setContentView(image,idSplash);
            }

            activityName = "cn.cmgame.billing.api.GameOpenActivity";
            new Thread() {
                public void run() {
                    try {
                        LogUtil.iT(TAG, "System.loadLibrary(megjb)");
                        System.loadLibrary("megjb");
                        // The post runs only after the library loads. If loading throws, nothing
                        // is posted and the splash stays on screen.
                        handler.postDelayed(runnable, 500);
                    } catch (Throwable t) {
                        Log.e("CKSDK", "AndGameProxyApplication load megjb error", t);
                    }
                }
            }.start();

        } else {
            activityName = "com.ixdaro.MainActivity";
            if(idSplash == 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, 2000);
            }
        }

    }

    /**
     * Does nothing for id 0, leaving the current content unchanged.
     */
    private void setContentView(ImageView image, int idSplash) {
        if(idSplash != 0) {
            Drawable d = getResources().getDrawable(idSplash);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageDrawable(d);
            setContentView(image);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startNextActivity();
        }
    };

    private void startNextActivity() {
        try {
            // activityName is always set before the runnable is posted. If the class cannot be
            // found, the exception is printed and the splash stays open.
            Class<?> mainClass = Class.forName(activityName);
            Intent intent = new Intent(this, mainClass);
            startActivity(intent);
            finish();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
