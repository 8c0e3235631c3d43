package cn.zentetec.woolapp;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Stands in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif.so), which
 * has no build for the host JVM: opening a GIF resource fails with an IOException, so GifImageView
 * shows the resource as a plain image, as it does with any resource it can't decode.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no GIF decoder on this host");
    }
}
