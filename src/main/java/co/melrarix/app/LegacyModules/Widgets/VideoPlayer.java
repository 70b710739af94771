package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;
import android.widget.VideoView;

//VideoPlayer shows one looping video at a fixed size
public class VideoPlayer extends VideoView {

    public VideoPlayer(Context context, int width, int height) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
    }

    /**
     * Plays a local path or a URL from the start, in place of the video before.
     */
    public void playVideo(String pathOrUrl) {
        stopPlayback();
        setVideoPath(pathOrUrl);
        start();
    }
}
