/*
 * Wraps an IjkMediaPlayer in a FrameLayout that holds a SurfaceView, a play/pause button, a
 * still-frame ImageView and a loading spinner. setDataSource must run before any playback: it
 * stores the source, maps loopback-server URLs to files under the app's files directory, and hooks
 * the surface callbacks. A play tap resets and prepares the player, which then seeks to the saved
 * position and starts. A tap on the root pauses, saves the position and pulls a still frame on a
 * background thread. currentPosition, paused, buffering, frameBitmap and layoutAdjusted are shared
 * by the click handlers, player callbacks and surface callbacks, and the video area is resized
 * once from the first known video or frame size.
 */
package com.garnorex.serviceimpl.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceimpl.camera.R;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;

import timber.log.Timber;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkVideoFrame;

/**
 * Serves as its own info, size-change and click listener; the prepared, error, completion and
 * frame listeners are lambdas registered in startPlayback.
 */
public class LdsIJKPlayerVideoView extends FrameLayout implements IMediaPlayer.OnInfoListener,
  View.OnClickListener, IMediaPlayer.OnVideoSizeChangedListener {

  /**
   * Created once in the constructor and stopped and released when the view is detached.
   */
  IjkMediaPlayer mediaPlayer;
  private View videoFrameLayout;
  private RelativeLayout rootLayout;
  private ImageView playOrPauseButton,frameImageView;
  private ProgressBar loadingProgressBar;
  private SurfaceView surfaceView;
  /**
   * Holds the value after any loopback rewrite; extractFrame and startPlayback call startsWith on
   * it, so it must be set before the surface appears or play is tapped.
   */
  private String dataSource;
  private Bitmap frameBitmap;
  /**
   * Playback position in milliseconds, used as the seek target on prepare and as the
   * frame-extraction time; reset to 0 on completion and when the surface is destroyed.
   */
  private long currentPosition = 0;
  /**
   * True only after pausePlayback paused a playing player; onClick uses it to choose a plain
   * resume over a full reset and prepare.
   */
  private boolean paused = false;
  /**
   * Tracks buffering events so that a resume during buffering shows the spinner again.
   */
  private boolean buffering = false;
  /**
   * One-shot guard: after the first resize, later size reports are ignored.
   */
  private boolean layoutAdjusted = false;

  public LdsIJKPlayerVideoView(@NonNull Context context) {
    this(context, null);
  }

  public LdsIJKPlayerVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  /**
   * Fits the video to the screen width when it is wider than tall, otherwise to the screen height.
   * Example: on a 1080x2340 screen a 1920x1080 video gives height 1080 × (1080/1920) = 607.5,
   * truncated to 607, so the result is {1080, 607}.
   */
  private int[] computeScaledSize(int videoWidth, int videoHeight) {
    int width = AppUtils.getScreenWidth(getContext());
    int height = AppUtils.getScreenHeight(getContext());
    if (videoWidth > videoHeight) {
      height = (int) (videoHeight * (width * 1.0f / videoWidth));
    } else {
      width = (int) (videoWidth * (height * 1.0f / videoHeight));
    }
    Timber.tag("LdsVideoView").i("视频宽:" + videoWidth + ",视频高:" + videoHeight
      + ",等比例缩放后 设置播放器 width:" + width + ",height:" + height);
    return new int[]{width, height};
  }

  /**
   * Starts a new thread on each call; the result reaches the UI only through the handler post in
   * extractFrame.
   */
  private void loadFrameAsync(long currentPosition) {
    new Thread(() -> extractFrame(currentPosition)).start();
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_ldsvideo_view, this, true);
    findViews();
    initPlayer();
  }

  /**
   * Errors while configuring are only logged, so the view still inflates even if the player is
   * unusable.
   */
  private void initPlayer() {
    try {
      mediaPlayer = new IjkMediaPlayer();
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-i420");
      // Disables auto-start, so playback begins only when onMediaPrepared has seeked to the saved
      // position and called start.
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "album-max-video-width", 3840);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "album-max-video-height", 1650);

      mediaPlayer.setVolume(1.0f, 1.0f);
      // A value of 0 for mediacodec keeps decoding in software; the mediacodec rotation and
      // resolution-change options below then have nothing to act on.
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-decoder-threads", "8");
      // Limits which protocols the demuxer may open to the listed ones.
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "ijkio,file,http,https");
      mediaPlayer.setOnInfoListener(this);
      mediaPlayer.setOnVideoSizeChangedListener(this);
    } catch (Exception e) {
      Timber.tag("LdsVideoView").i("initPlayer exception:" + e.getMessage());
    }
  }

  private void findViews() {
    playOrPauseButton = findViewById(R.id.playOrPause);
    rootLayout = findViewById(R.id.root_rl);
    playOrPauseButton.setOnClickListener(this);
    rootLayout.setOnClickListener(this);
    frameImageView = findViewById(R.id.iv_frame);
    videoFrameLayout = findViewById(R.id.video_fl);
    loadingProgressBar = findViewById(R.id.progressLoadingBar);
    surfaceView = findViewById(R.id.surfaceView);
    // Keeps the surface below the window, so the button and frame image laid over it stay visible.
    surfaceView.setZOrderOnTop(false);
    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /**
   * Sizes the video area from the bitmap only if no size was set before; this does not change the
   * ImageView's visibility.
   */
  private void showFrameBitmap(long currentPosition) {
    if (frameBitmap != null) {
      adjustLayoutSize(frameBitmap.getWidth(), frameBitmap.getHeight());
      Timber.tag("LdsVideoView").i("getFrameBitmap success show bitmap,position:" + currentPosition + ",bitmap:" + frameBitmap);
      frameImageView.setImageBitmap(frameBitmap);
    }
  }

  /**
   * 提取视频帧
   */
  private void extractFrame(long currentPosition) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // 设置数据源
      if (dataSource.startsWith("http")) {
        retriever.setDataSource(dataSource, new HashMap<>());
      } else {
        retriever.setDataSource(dataSource);
      }
      // 获取指定时间的帧
      Bitmap bitmap = retriever.getFrameAtTime(currentPosition * 1000);
      // 显示帧到 ImageView
      getHandler().post(() -> {
        // Drops a stale frame: if a completion, surface loss or new pause changed currentPosition
        // while this thread ran, the bitmap is discarded.
        if (this.currentPosition == currentPosition) {
          frameBitmap = bitmap;
          showFrameBitmap(currentPosition);
        }
      });
    } catch (Exception ignored) {
      // a frame that cannot be extracted is silently skipped
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void onMediaPrepared(IMediaPlayer iMediaPlayer) {
    Timber.tag("LdsVideoView").d("onPrepared curPosition:" + currentPosition);
    // Because start-on-prepared is off, this seek happens before any frame is rendered, so
    // playback resumes where it was saved.
    mediaPlayer.seekTo(currentPosition);
    mediaPlayer.start();
  }

  private boolean onMediaError(IMediaPlayer iMediaPlayer, int what, int extra) {
    loadingProgressBar.setVisibility(View.GONE);
    Timber.tag("LdsVideoView").e("media player onError what:" + what + ",extra:" + extra);
    return false;
  }

  private void onMediaCompletion(IMediaPlayer iMediaPlayer) {
    Timber.tag("LdsVideoView").d("onCompletion");
    // Clears all playback state, so the next play tap takes the full startPlayback path from the
    // beginning.
    currentPosition = 0;
    paused = false;
    buffering = false;
    frameBitmap = null;
    playOrPauseButton.setVisibility(View.VISIBLE);
  }

  /**
   * Only logs the frame size.
   */
  private static void onVideoFrameRefresh(IMediaPlayer mp, IjkVideoFrame frame) {
    Timber.tag("LdsVideoView").d("onVideoFrameRefresh width:" + frame.getWidth() + ",height:" + frame.getHeight());
  }

  private void pausePlayback() {
    if (mediaPlayer == null) {
      return;
    }
    if (mediaPlayer.isPlaying()) {
      // Reads the position before pausing, so both a later resume and the still frame refer to the
      // same moment.
      currentPosition = mediaPlayer.getCurrentPosition();
      Timber.tag("LdsVideoView").d("isPlaying to pause currentPosition:" + currentPosition);
      mediaPlayer.pause();
      paused = true;
      playOrPauseButton.setVisibility(View.VISIBLE);
      loadingProgressBar.setVisibility(View.GONE);
      // Extracts a still for the paused position on a worker thread.
      loadFrameAsync(currentPosition);
    } else {
      Timber.tag("LdsVideoView").d("notplaying ignore");
    }
  }

  private void startPlayback() {
    if (mediaPlayer == null) {
      Timber.tag("LdsVideoView").e("play error mPlayer == null");
      return;
    }
    try {
      loadingProgressBar.setVisibility(View.VISIBLE);
      // Reset lets the same player be reused: every start sets the source and prepares again, and
      // onMediaPrepared restores the position.
      mediaPlayer.reset();
      // Remote http(s) URLs go to the player directly; any other value, including rewritten
      // loopback paths, is opened as a local file and passed as a descriptor.
      if (dataSource.startsWith("http") && !dataSource.startsWith("https://127.0.0.1")) {
        mediaPlayer.setDataSource(dataSource);
      } else {
        File file = new File(dataSource);
        FileInputStream fileInputStream = new FileInputStream(file);
        FileDescriptor fileDescriptor = fileInputStream.getFD();
        Timber.tag("LdsVideoView").d("setDataSource fileDescriptor:" + dataSource);
        mediaPlayer.setDataSource(fileDescriptor);
        fileInputStream.close();
      }
      mediaPlayer.setDisplay(surfaceView.getHolder());
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener((iMediaPlayer) -> onMediaPrepared(iMediaPlayer));
      mediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> onMediaError(iMediaPlayer, what, extra));
      mediaPlayer.setOnCompletionListener((iMediaPlayer) -> onMediaCompletion(iMediaPlayer));
      mediaPlayer.setOnVideoFrameListener((mp,frame) -> onVideoFrameRefresh(mp,frame));
      playOrPauseButton.setVisibility(View.GONE);
      frameImageView.setVisibility(View.GONE);
      Timber.tag("LdsVideoView").d("iv_frame gone");
    } catch (Exception e) {
      e.printStackTrace();
      Timber.tag("LdsVideoView").d("start exception:" + e.getMessage());
    }
  }

  public void adjustLayoutSize(int videoWidth, int videoHeight) {
    // Only the first call after construction takes effect, whether it comes from a frame bitmap or
    // the player's size report.
    if (layoutAdjusted) {
      return;
    }
    layoutAdjusted = true;
    int[] sizes = computeScaledSize(videoWidth, videoHeight);
    // 获取相对布局的布局参数
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrameLayout.getLayoutParams();
    // 根据视频帧的大小调整相对布局的大小
    layoutParams.width = sizes[0];
    layoutParams.height = sizes[1];
    videoFrameLayout.setLayoutParams(layoutParams);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.playOrPause) {
      // A resume restarts the already-prepared player without reloading; otherwise the source is
      // loaded again from currentPosition.
      if (paused) {
        Timber.tag("LdsVideoView").d("onClick continuePlay curPosition:" + currentPosition);
        playOrPauseButton.setVisibility(View.GONE);
        frameImageView.setVisibility(View.GONE);
        paused = false;
        if (buffering) {
          loadingProgressBar.setVisibility(View.VISIBLE);
        }
        mediaPlayer.start();
      } else {
        Timber.tag("LdsVideoView").d("onClick startPlay");
        startPlayback();
      }
    } else if (view.getId() == R.id.root_rl) {
      Timber.tag("LdsVideoView").d("onClick pause");
      pausePlayback();
    }
    // Reports the click to the analytics helper after the view has handled it.
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Timber.tag("LdsVideoView").i("onDetachedFromWindow");
    // Stops and releases the player; it is not recreated if the view is attached again.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
    }
  }

  @Override
  public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
    switch (what) {
      case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
        Timber.tag("LdsVideoView").i("buffering start");
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Kept so that onClick can show the spinner again if the user resumes while buffering.
        buffering = true;
        break;
      case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
        Timber.tag("LdsVideoView").i("buffering end");
        loadingProgressBar.setVisibility(View.GONE);
        buffering = false;
        break;
      case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        Timber.tag("LdsVideoView").i("首帧渲染完成，开始播放");
        loadingProgressBar.setVisibility(View.GONE);
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int videoWidth, int videoHeight, int sarNum, int sarDen) {
    adjustLayoutSize(videoWidth, videoHeight);
  }

  public void setDataSource(String source) {
    Timber.tag("LdsVideoView").d("setSource:" + source);
    dataSource = source;
    if (dataSource.startsWith("https://127.0.0.1")) {
      String httpPrefix = "https://127.0.0.1:" + SharePreferenceUtils.getPrefInt(getContext(), "serverport", 0);
      String subDataSource = dataSource.substring(dataSource.indexOf(httpPrefix) + httpPrefix.length());
      dataSource = getContext().getFilesDir().getAbsolutePath() + File.separator + "web" + subDataSource;
    }
    // Each call to setDataSource adds another callback to the holder.
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Timber.tag("LdsVideoView").d("surfaceCreated");
        // On surface creation the button is shown and the player display rebound; a cached frame
        // is shown at once, otherwise one is extracted for currentPosition.
        playOrPauseButton.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
          mediaPlayer.setDisplay(holder);
        }
        if (frameBitmap != null) {
          Timber.tag("LdsVideoView").d("iv_frame show bitmap:" + frameBitmap);
          frameImageView.setVisibility(View.VISIBLE);
          frameImageView.setImageBitmap(frameBitmap);
        } else {
          loadFrameAsync(currentPosition);
        }
      }

      @Override
      public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

      }

      @Override
      public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Timber.tag("LdsVideoView").d("surfaceDestroyed");
        if (mediaPlayer == null) {
          return;
        }
        // Zeroing first means a player that was not playing restarts from 0; a playing one
        // overwrites this with its real position inside pausePlayback.
        currentPosition = 0;
        pausePlayback();
      }
    });

  }
}
