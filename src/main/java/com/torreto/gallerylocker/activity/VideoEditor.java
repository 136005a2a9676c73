/*
 * Shows one video at a time, full screen, from a list held statically by the screen that launched
 * it, and lets the user move through the list, play, pause, share, attach or view file details.
 * onCreate reads the path, count, index and source name from the intent extras, binds views and
 * calls loadCurrentMedia. loadCurrentMedia picks the path from the source's list and shows a
 * thumbnail. Taps on the image switcher drive a play/pause cycle through isVideoOnPlayingMode and
 * seekPosition, and horizontal swipes step currentIndex and call loadCurrentMedia again.
 * currentIndex is zero-based and currentNumber is kept at currentIndex + 1 for the "n/total"
 * counter.
 */
package com.torreto.gallerylocker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.fragment.HideVideoFragment;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.PathUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class VideoEditor extends BaseActivity implements View.OnClickListener {
    ImageSwitcher imageSwitcher;
    Toolbar toolbar;
    LinearLayout bottomLayout;
    MediaController mediaController;
    String mediaPath;
    /**
     * Playback position in milliseconds, saved on pause and used to resume and to grab a still
     * frame.
     */
    int seekPosition;
    int totalCount = 0;
    /**
     * Zero-based position in the source list; onCreate overwrites both starting values from the
     * intent.
     */
    int currentIndex = 1;
    int currentNumber = 1;
    VideoView vw;
    /**
     * True from the first play until the next loadCurrentMedia. It stays true while paused, which
     * is how a tap knows to resume rather than restart.
     */
    boolean isVideoOnPlayingMode = false;
    private ImageView btnSetWallpaper;
    private ImageView btnSlideShow;
    private ImageView btnEditImage;
    private ImageView btnImageDetails;
    private ImageView btnShareImage;
    private ImageView btnImageEffect;
    ImageView videoThumb;
    ImageView imgPlay;
    private RelativeLayout surfaceLayout;
    private TextView txtCurrentImageNo;
    private String arrayType = "null";
    private String activityName = "null";
    private int setAsRequestCode = 111;

    /**
     * Sets the counter, starts the given path from its beginning and switches to the chrome-less
     * playing layout.
     */
    private void playVideo(String str) {
        this.vw.setVisibility(View.VISIBLE);
        MediaController controller = new MediaController(this);
        controller.setAlwaysDrawnWithCacheEnabled(true);
        controller.setAnchorView(this.vw);
        controller.requestFocus();
        this.txtCurrentImageNo.setText(this.currentNumber + "/" + this.totalCount);
        this.vw.setVideoPath(str);
        this.vw.start();
        enterPlayingMode();
    }

    private void bindViews() {
        this.txtCurrentImageNo = (TextView) findViewById(R.id.txtCurrentImageNo);
        this.btnShareImage = (ImageView) findViewById(R.id.btnShareImage);
        this.imgPlay = (ImageView) findViewById(R.id.imgPlay);
        this.videoThumb = (ImageView) findViewById(R.id.videothumb);
        this.btnImageEffect = (ImageView) findViewById(R.id.btnImageEffect);
        // The effect and slideshow buttons are hidden, and onClick ignores them anyway.
        this.btnImageEffect.setVisibility(View.GONE);
        this.btnSetWallpaper = (ImageView) findViewById(R.id.btnSetWallpaper);
        this.btnSlideShow = (ImageView) findViewById(R.id.btnSlideShow);
        this.btnSlideShow.setVisibility(View.GONE);
        this.btnEditImage = (ImageView) findViewById(R.id.btnEditImnage);
        this.btnImageDetails = (ImageView) findViewById(R.id.btnImageDetails);
        this.bottomLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        // The typeface is applied across the whole content tree before the listeners are set.
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        this.btnShareImage.setOnClickListener(this);
        this.btnImageEffect.setOnClickListener(this);
        this.btnSetWallpaper.setOnClickListener(this);
        this.btnSlideShow.setOnClickListener(this);
        this.btnEditImage.setOnClickListener(this);
        this.btnImageDetails.setOnClickListener(this);
        this.bottomLayout.setOnClickListener(this);
    }

    /**
     * Offers the current file to other apps through ATTACH_DATA with a video MIME type. Any
     * exception from building or launching the chooser is only printed.
     */
    private void setAsWallpaper() {
        try {
            Uri fromFile = Uri.fromFile(new File(this.mediaPath));
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(fromFile, "video/*");
            intent.putExtra("jpg", "image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), this.setAsRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVideoThumbnail() {
        this.vw.setVisibility(View.GONE);
        this.imgPlay.setVisibility(View.VISIBLE);
        this.videoThumb.setVisibility(View.VISIBLE);
        this.imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
    }

    final void enterPlayingMode() {
        this.imgPlay.setVisibility(View.INVISIBLE);
        this.videoThumb.setVisibility(View.INVISIBLE);
        this.imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_pause));
        this.vw.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
        this.isVideoOnPlayingMode = true;
    }

    /**
     * Takes a size in kilobytes. For example, 2048 gives 2.00, which is above 1, so "2.00 MB". 512
     * gives 0.5, so "512.00 KB". Exactly 1024 gives 1.0, which is not above 1, so "1024.00 KB".
     */
    public String formatFileSize(int i) {
        double d = ((double) i) / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (d > 1.0d) {
            return decimalFormat.format(d) + " MB";
        }
        return decimalFormat.format((double) i) + " KB";
    }

    /**
     * Shares the current file as a file Uri with a video MIME type. If anything throws, the
     * exception is printed and no chooser appears.
     */
    public void shareImage() {
        try {
            Uri fromFile = Uri.fromFile(new File(this.mediaPath));
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.putExtra("android.intent.extra.STREAM", fromFile);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the details dialog and fills the name, path, size and modification date of the
     * current file. If the file is missing, those fields keep their layout defaults.
     */
    public void showDetailsDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
        TextView nameView = (TextView) dialog.findViewById(R.id.txtImageName);
        nameView.setTypeface(this.typeface);
        TextView pathView = (TextView) dialog.findViewById(R.id.txtImagePath);
        pathView.setTypeface(this.typeface);
        TextView sizeView = (TextView) dialog.findViewById(R.id.txtImageSize);
        sizeView.setTypeface(this.typeface);
        TextView dateView = (TextView) dialog.findViewById(R.id.txtImageDate);
        dateView.setTypeface(this.typeface);
        TextView closeButton = (TextView) dialog.findViewById(R.id.btnCloseDialog);
        closeButton.setTypeface(this.typeface);
        try {
            File file = new File(this.mediaPath);
            if (file.exists()) {
                long lastModified = file.lastModified();
                Date date = new Date(lastModified);
                // Integer division gives whole kilobytes. For example, 1,500,000 bytes becomes
                // 1464 KB, which formatFileSize shows as "1.43 MB".
                int length = (int) (file.length() / 1024);
                String fileName = PathUtils.getFileName(this.mediaPath);
                nameView.setText(fileName);
                pathView.setText(this.mediaPath);
                sizeView.setText("" + formatFileSize(length));
                dateView.setText("" + date);
                Log.e("ImageEditor", "date: " + date);
                Log.e("ImageEditor", "length: " + length);
                Log.e("ImageEditor", "filename: " + fileName);
                Log.e("ImageEditor", "imagePath: " + this.mediaPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the media at the current index and shows its video thumbnail.
     */
    public void loadCurrentMedia() {
        // A newly selected item always starts from zero.
        this.seekPosition = 0;
        if (this.vw != null && this.vw.isPlaying()) {
            this.vw.pause();
            this.vw.setVisibility(View.GONE);
        }

        String fileName = null;
        this.isVideoOnPlayingMode = false;

        // activityName chooses which screen's static list holds the item, and currentIndex is read
        // from that list. Only the three names shown set a path.
        if (this.activityName.equals("InnerImageSelectActivity")) {
            this.mediaPath = InnerImageSelectActivity.currentItems.get(this.currentIndex).path;
            fileName = PathUtils.getFileName(this.mediaPath);
        } else if (this.activityName.equals("InnerVideoSelectActivity")) {
            this.mediaPath = InnerVideoSelectActivity.currentItems.get(this.currentIndex).path;
            fileName = PathUtils.getFileName(this.mediaPath);
        } else if (this.activityName.equals("HideVideoFragment")) {
            this.mediaPath = HideVideoFragment.fList.get(this.currentIndex).path;
            fileName = PathUtils.getFileName(this.mediaPath);
        }

        // Only names ending in mp4, 3gp or mkv, in all lower or all upper case, get a thumbnail
        // and the thumbnail layout.
        if (fileName.endsWith("mp4") || fileName.endsWith("MP4") || fileName.endsWith("3gp") || fileName.endsWith("3GP") || fileName.endsWith("mkv") || fileName.endsWith("MKV")) {
            // Glide loads a still from the video path into videoThumb, with black as the
            // placeholder.
            Glide.with(getApplicationContext()).load(this.mediaPath).placeholder(R.color.black).crossFade().into(this.videoThumb);
            this.isVideoOnPlayingMode = false;
            showVideoThumbnail();
        }
        this.txtCurrentImageNo.setText(this.currentNumber + "/" + this.totalCount);

        // Fit the video into the surface layout keeping its aspect ratio.
        this.vw.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                float videoProportion = ((float) mediaPlayer.getVideoWidth()) / ((float) mediaPlayer.getVideoHeight());
                int width = VideoEditor.this.surfaceLayout.getWidth();
                int height = VideoEditor.this.surfaceLayout.getHeight();
                float surfaceProportion = ((float) width) / ((float) height);
                ViewGroup.LayoutParams layoutParams = VideoEditor.this.vw.getLayoutParams();
                // The side that is proportionally wider fills the surface, and the other side is
                // scaled down. For example, a 1920x1080 video (1.78) in a 1080x1920 surface
                // (0.5625) gets width 1080 and height 1080 / 1.78 ≈ 607.
                if (videoProportion > surfaceProportion) {
                    layoutParams.width = width;
                    layoutParams.height = (int) (((float) width) / videoProportion);
                } else {
                    layoutParams.width = (int) (videoProportion * ((float) height));
                    layoutParams.height = height;
                }
                VideoEditor.this.vw.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back button is registered on the toolbar in onCreate, and the other ids come from
        // bindViews.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnEditImnage:
            case R.id.btnImageEffect:
            case R.id.btnSlideShow:
                return;
            case R.id.btnImageDetails:
                showDetailsDialog();
                return;
            case R.id.btnSetWallpaper:
                setAsWallpaper();
                return;
            case R.id.btnShareImage:
                shareImage();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The fullscreen flag is set before the content view is installed, so the layout is built
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.video_editor);
        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(this);
        }
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ((ImageView) this.toolbar.findViewById(R.id.btnBack)).setOnClickListener(this);
        setSupportActionBar(this.toolbar);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        bindViews();
        // The extra keys must match, exactly as spelled, the ones the launching screen puts.
        this.mediaPath = intent.getStringExtra("imagePath");
        this.totalCount = intent.getIntExtra("totalimage", 0);
        this.currentIndex = intent.getIntExtra("currenrtPosition", 0);
        this.arrayType = intent.getStringExtra("arrayType");
        this.activityName = intent.getStringExtra("activityname");
        this.currentNumber = this.currentIndex + 1;
        this.txtCurrentImageNo.setText(this.currentNumber + "/" + this.totalCount);
        this.imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
        // vw and surfaceLayout must be bound before loadCurrentMedia, which uses vw directly and
        // reads surfaceLayout inside the prepared listener.
        this.vw = (VideoView) findViewById(R.id.videoview);
        this.surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
        this.mediaController = new MediaController(this);
        this.vw.setMediaController(this.mediaController);

        loadCurrentMedia();

        // When playback ends, the thumbnail comes back and the position resets.
        // isVideoOnPlayingMode is left true, so the next tap seeks to 0 and plays again.
        this.vw.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoEditor.this.showVideoThumbnail();
                VideoEditor.this.seekPosition = 0;
            }
        });
        this.imageSwitcher.setOnTouchListener(new SwipeTouchListener(this) {

            @Override
            public void onLongPress2() {
                super.onLongPress2();
            }

            @Override
            public void onDoubleTap2() {
                super.onDoubleTap2();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // A left swipe advances only while a next item exists. With totalCount 5, indexes
                // 0 to 3 can advance and index 4 stays.
                if (VideoEditor.this.currentIndex < VideoEditor.this.totalCount - 1) {
                    VideoEditor.this.currentIndex = VideoEditor.this.currentIndex + 1;
                    VideoEditor.this.currentNumber = VideoEditor.this.currentNumber + 1;
                    VideoEditor.this.loadCurrentMedia();
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // A right swipe goes back only from index 1 or higher, so index 0 stays put.
                if (VideoEditor.this.currentIndex >= 1) {
                    VideoEditor.this.currentIndex = VideoEditor.this.currentIndex - 1;
                    VideoEditor.this.currentNumber = VideoEditor.this.currentNumber - 1;
                    VideoEditor.this.loadCurrentMedia();
                }
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // A tap has three outcomes. While playing, it pauses and shows the current frame.
                // While in playing mode but paused, it resumes from seekPosition. Otherwise it
                // plays the current path from the start.
                if (VideoEditor.this.isVideoOnPlayingMode) {
                    if (VideoEditor.this.vw.isPlaying()) {
                        VideoEditor.this.seekPosition = VideoEditor.this.vw.getCurrentPosition();
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(VideoEditor.this.mediaPath);
                            // Milliseconds become microseconds for the retriever. For example,
                            // 2500 ms becomes 2.5 s, then 2,500,000 µs. The nearest sync frame is
                            // used, so the still may differ a little from the paused position.
                            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime((long) ((VideoEditor.this.seekPosition / 1000.0d) * 1000000.0d), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            VideoEditor.this.videoThumb.setImageBitmap(frameAtTime);
                            Log.e("ImageEditor", "onClick: ");
                        } catch (Exception e) {
                            Log.i("ImageEditor", "MediaMetadataRetriever got exception:" + e);
                        } finally {
                            // The retriever is released whether or not the frame grab succeeded.
                            try { mediaMetadataRetriever.release(); } catch (Exception e) { }
                        }
                        VideoEditor.this.vw.pause();
                        // Playing mode stays true so the next tap takes the resume branch. The
                        // toolbar and bottom bar return while paused.
                        VideoEditor.this.isVideoOnPlayingMode = true;
                        VideoEditor.this.vw.setVisibility(View.GONE);
                        VideoEditor.this.imgPlay.setVisibility(View.VISIBLE);
                        VideoEditor.this.videoThumb.setVisibility(View.VISIBLE);
                        VideoEditor.this.imgPlay.setImageDrawable(VideoEditor.this.getResources().getDrawable(R.drawable.ic_btn_pause));
                        VideoEditor.this.toolbar.setVisibility(View.VISIBLE);
                        VideoEditor.this.bottomLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    VideoEditor.this.vw.seekTo(VideoEditor.this.seekPosition);
                    VideoEditor.this.vw.start();
                    VideoEditor.this.enterPlayingMode();
                    return;
                }
                VideoEditor.this.seekPosition = 0;
                VideoEditor.this.playVideo(VideoEditor.this.mediaPath);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.vw != null) {
            this.vw.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a video that was in playing mode is reloaded from its path and restarted.
        if (this.vw != null && this.isVideoOnPlayingMode) {
            this.vw.setVideoPath(this.mediaPath);
            this.vw.start();
        }
    }

    /**
     * Turns raw touches on a view into tap, long-press and four-direction swipe callbacks. The
     * base callbacks only log, and VideoEditor overrides the ones it acts on.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;

        public SwipeTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, new GestureListener());
        }

        public void onSingleTap() {
            Log.e("ImageEditor", "onClick: ");
        }

        public void onDoubleTap2() {
            Log.e("ImageEditor", "onDoubleClick: ");
        }

        public void onLongPress2() {
            Log.e("ImageEditor", "onLongClick: ");
        }

        public void onSwipeUp() {
            Log.e("ImageEditor", "onSwipeUp: ");
        }

        public void onSwipeDown() {
            Log.e("ImageEditor", "onSwipeDown: ");
        }

        public void onSwipeLeft() {
            Log.e("ImageEditor", "onSwipeLeft: ");
        }

        public void onSwipeRight() {
            Log.e("ImageEditor", "onSwipeRight: ");
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The detector's result is returned for every event, which decides whether this view
            // keeps receiving the rest of the gesture.
            return this.gestureDetector.onTouchEvent(motionEvent);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            private GestureListener() {
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning true on the down event lets the detector see the following moves and
                // ups. Without it, taps and flings would not be reported.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                SwipeTouchListener.this.onDoubleTap2();
                return super.onDoubleTap(motionEvent);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                SwipeTouchListener.this.onSingleTap();
                return super.onSingleTapUp(motionEvent);
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                SwipeTouchListener.this.onLongPress2();
                super.onLongPress(motionEvent);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float y = e2.getY() - e1.getY();
                    float x = e2.getX() - e1.getX();
                    // The larger displacement axis decides the direction. A swipe needs more than
                    // 80 px of travel and more than 400 px/s on that axis. For example, dx = -120,
                    // dy = 30 and vx = -900 gives onSwipeLeft.
                    if (Math.abs(x) > Math.abs(y)) {
                        if (Math.abs(x) > 80.0f && Math.abs(velocityX) > 400.0f) {
                            if (x > 0.0f) {
                                SwipeTouchListener.this.onSwipeRight();
                            } else {
                                SwipeTouchListener.this.onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(y) > 80.0f && Math.abs(velocityY) > 400.0f) {
                        if (y > 0.0f) {
                            SwipeTouchListener.this.onSwipeDown();
                        } else {
                            SwipeTouchListener.this.onSwipeUp();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fling is never reported as consumed.
                return false;
            }
        }
    }
}
