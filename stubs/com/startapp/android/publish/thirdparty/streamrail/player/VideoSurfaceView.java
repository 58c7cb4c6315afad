// Stand-in for the third-party StreamRail video view: a plain SurfaceView.
package com.startapp.android.publish.thirdparty.streamrail.player;

import android.content.Context;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);
    }
}
