/*
 * Connects CamVideoViewActivity's @BindView fields and @OnClick methods to the views under a given
 * root, and undoes that in unbind. The constructor looks up each view by id and assigns it into
 * the activity's fields. For the six buttons it also keeps the view in its own field and installs
 * a debounced click listener that calls the matching activity method. unbind may run only once: it
 * clears the activity's fields and detaches those listeners through the kept views.
 */
package com.brivetia.cam.features.live;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetia.cam.R;

public class CamVideoViewActivity_ViewBinding implements Unbinder {
  private CamVideoViewActivity target;

  /**
   * Each of these fields holds a clickable button so that unbind can remove its listener after the
   * activity's fields are cleared.
   */
  private View view7f0800ae;

  private View view7f0800af;

  private View view7f0800b5;

  private View view7f0800b2;

  private View view7f0800b1;

  private View view7f0800b6;

  @UiThread
  public CamVideoViewActivity_ViewBinding(CamVideoViewActivity target) {
    // Searches from the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CamVideoViewActivity_ViewBinding(final CamVideoViewActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, throws IllegalStateException naming the field rather
    // than leaving the field null.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.cam_video_view_player, "field 'videoView'", VideoView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.cam_video_view_title, "field 'titleView'", TextView.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.cam_video_view_duration, "field 'durationView'", TextView.class);
    // Lookup and cast are split here because the untyped view is also kept and given a listener.
    view = Utils.findRequiredView(source, R.id.cam_video_view_back, "field 'btnBack' and method 'onBackClick'");
    target.btnBack = Utils.castView(view, R.id.cam_video_view_back, "field 'btnBack'", ImageButton.class);
    view7f0800ae = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its re-enable
    // step after this one, so a quick double tap cannot open two delete or share dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_video_view_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.cam_video_view_delete, "field 'btnDelete'", ImageButton.class);
    view7f0800af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_video_view_share, "field 'btnShare' and method 'onShareClick'");
    target.btnShare = Utils.castView(view, R.id.cam_video_view_share, "field 'btnShare'", ImageButton.class);
    view7f0800b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_video_view_play, "field 'btnPlay' and method 'onPlayClick'");
    target.btnPlay = Utils.castView(view, R.id.cam_video_view_play, "field 'btnPlay'", ImageButton.class);
    view7f0800b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_video_view_pause, "field 'btnPause' and method 'onPauseClick'");
    target.btnPause = Utils.castView(view, R.id.cam_video_view_pause, "field 'btnPause'", ImageButton.class);
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_video_view_stop, "field 'btnStop' and method 'onStopClick'");
    target.btnStop = Utils.castView(view, R.id.cam_video_view_stop, "field 'btnStop'", ImageButton.class);
    view7f0800b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopClick();
      }
    });
    // The seek bar has no click method, so it is only assigned and no view is kept for it.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.cam_video_view_seekbar, "field 'seekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CamVideoViewActivity target = this.target;
    // A second unbind throws instead of dereferencing the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.titleView = null;
    target.durationView = null;
    target.btnBack = null;
    target.btnDelete = null;
    target.btnShare = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.btnStop = null;
    target.seekBar = null;

    // Dropping the listeners breaks the link from the views to the anonymous classes that hold
    // target.
    view7f0800ae.setOnClickListener(null);
    view7f0800ae = null;
    view7f0800af.setOnClickListener(null);
    view7f0800af = null;
    view7f0800b5.setOnClickListener(null);
    view7f0800b5 = null;
    view7f0800b2.setOnClickListener(null);
    view7f0800b2 = null;
    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
    view7f0800b6.setOnClickListener(null);
    view7f0800b6 = null;
  }
}
