package com.example.administrator.yutuapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows, so the real TabHost runs instead of Robolectric's stand-in (which selects
 * no tab and leaves the tab widget empty).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
