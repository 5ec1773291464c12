// Stand-in for a gif view library that is not served here: it shows the image resource it is
// given, and its loading thread reads the resource and sends message -2 to the handler when done.
package com.ant.liao;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {
    private volatile boolean mStopped = false;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImage(final int resId, final Handler handler) {
        setImageResource(resId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = getResources().openRawResource(resId)) {
                    byte[] buf = new byte[4096];
                    while (!mStopped && in.read(buf) != -1) {
                    }
                } catch (Exception e) {
                    // A missing resource ends the loading all the same.
                }
                if (!mStopped) {
                    handler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    public void Destory() {
        mStopped = true;
    }
}
