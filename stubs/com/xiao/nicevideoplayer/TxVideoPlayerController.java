// Stand-in for NiceVideoPlayer's TxVideoPlayerController (com.xiao fork): cover, title, time, clarity switch and try-see limit.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TxVideoPlayerController extends FrameLayout {
    public interface TrySeeListener {
        void onTrySeeEnd();
    }

    private final ImageView image;
    private final TextView title, time, clarityView;
    private NiceVideoPlayer player;
    private List<Clarity> clarities;
    private int clarityIndex;
    private long length, currentDuration, trySeeDuration;
    private TrySeeListener trySeeListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long pos = player.getCurrentPosition();
            showTime(pos, player.getDuration());
            if (trySeeDuration > 0 && pos >= trySeeDuration) {
                player.pause();
                if (trySeeListener != null) trySeeListener.onTrySeeEnd();
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = label(context, Gravity.TOP | Gravity.START);
        time = label(context, Gravity.BOTTOM | Gravity.START);
        clarityView = label(context, Gravity.BOTTOM | Gravity.END);
        clarityView.setOnClickListener(v -> {
            // Each tap steps to the next clarity and wraps around: with 3 clarities, index 2 goes
            // to 0. The library's controller instead opens a list to pick from.
            if (clarities != null && clarities.size() > 1) switchClarity((clarityIndex + 1) % clarities.size());
        });
    }

    private TextView label(Context context, int gravity) {
        TextView v = new TextView(context);
        v.setTextColor(Color.WHITE);
        v.setPadding(24, 24, 24, 24);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return v;
    }

    public void setTitle(String t) { title.setText(t); }

    public void setLenght(long l) {
        length = l;
        showTime(currentDuration, length);
    }

    public void setClarity(List<Clarity> list, int index) {
        clarities = list;
        clarityIndex = index;
        clarityView.setText(list.isEmpty() ? "" : list.get(index).grade);
    }

    public void setTrySeeDuration(long d) { trySeeDuration = d; }

    public void setCurrentDuration(long d) {
        currentDuration = d;
        showTime(currentDuration, length);
    }

    public void setOnBackClickListener(OnClickListener l) { title.setOnClickListener(l); }

    public void setTrySeeListener(TrySeeListener l) { trySeeListener = l; }

    /** The cover image, shown until the video plays. */
    public ImageView imageView() { return image; }

    void setNiceVideoPlayer(NiceVideoPlayer p) { player = p; }

    String clarityUrl() {
        return clarities == null || clarities.isEmpty() ? null : clarities.get(clarityIndex).videoUrl;
    }

    /** Goes on with another clarity from the same position. */
    void switchClarity(int index) {
        long pos = player.getCurrentPosition();
        setClarity(clarities, index);
        player.start(pos);
    }

    void onPlaying(boolean playing) {
        removeCallbacks(tick);
        image.setVisibility(playing ? GONE : VISIBLE);
        if (playing) post(tick);
    }

    private void showTime(long pos, long total) {
        time.setText(format(pos) + " / " + format(total));
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}
