package com.renviro.acnp2018;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renviro.acnp2018.Util.SessionLifecycle;

/**
 * Registers the session tracker, which shows the splash pages when a session starts, and sets up
 * the Universal Image Loader before any list calls displayImage.
 */
public class ConferenceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new SessionLifecycle());

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            ImageLoader.getInstance().init(config);
        }
    }
}
