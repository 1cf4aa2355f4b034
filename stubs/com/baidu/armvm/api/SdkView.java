// Stand-in for the cloud phone SDK's video view (a renderer), which cannot be had here: an empty
// view.
package com.baidu.armvm.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SdkView extends FrameLayout {
    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
