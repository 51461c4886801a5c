// Stand-in for ExoPlayer 2's ui.PlayerView (not served in the 2.8 API this app calls): a FrameLayout holding,
// centred, an AspectRatioFrameLayout with a TextureView (getVideoSurfaceView). setPlayer makes the player
// render into that TextureView and tells the frame the video's aspect ratio as the player reports it. No
// playback controls. Layout attributes of the library are not read (the surface is always a TextureView).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final TextureView surfaceView;
    private Player player;

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            contentFrame.setAspectRatio(width * pixelWidthHeightRatio / height);
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView = new TextureView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        SimpleExoPlayer simpleExoPlayer = (SimpleExoPlayer) player;
        if (player != this.player) {
            simpleExoPlayer.addVideoListener(videoListener);
        }
        this.player = player;
        simpleExoPlayer.setVideoTextureView(surfaceView);
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }
}
