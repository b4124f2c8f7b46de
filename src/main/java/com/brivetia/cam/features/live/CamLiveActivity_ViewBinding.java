/*
 * Binds the views of the live camera screen to fields of a CamLiveActivity, and later clears those
 * fields. The one-argument constructor searches from the activity window's decor view, and the
 * two-argument constructor looks up each view by id under the given root. Required lookups cast
 * the view to the field's type and fail when the view is absent or of another type. Optional
 * lookups leave the field null when the id is not in the layout. unbind sets every bound field
 * back to null and may be called only once per binding object.
 */
package com.brivetia.cam.features.live;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivetia.cam.R;
import com.brivetia.cam.widget.ZoomableVideoContainer;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * @description UI Bindings
 */
public class CamLiveActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. It stays non-null until unbind, and unbind uses null here to
   * detect a second call.
   */
  private CamLiveActivity target;

  /**
   * The decor view holds only what the activity has already inflated, so this must run after
   * setContentView or the required lookups fail.
   */
  public CamLiveActivity_ViewBinding(CamLiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each quoted description names the field, so a failed lookup reports which field could not be
   * bound.
   */
  public CamLiveActivity_ViewBinding(CamLiveActivity target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.cam_video_view, "field 'videoView'", IjkVideoView.class);
    target.freezeFrameView = Utils.findRequiredViewAsType(source, R.id.cam_freeze_frame, "field 'freezeFrameView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.cam_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.cam_status_text, "field 'statusText'", TextView.class);
    target.hudView = Utils.findRequiredViewAsType(source, R.id.cam_hud_view, "field 'hudView'", TableLayout.class);
    // Optional: zoomContainer is null when the layout has no such id, so code using it must check
    // for null.
    target.zoomContainer = Utils.findOptionalViewAsType(source, R.id.cam_zoom_container, "field 'zoomContainer'", ZoomableVideoContainer.class);
    // Bound as a plain View with no cast, so any view type with this id satisfies the lookup.
    target.liveBadge = Utils.findRequiredView(source, R.id.cam_live_badge, "field 'liveBadge'");
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.cam_btn_back, "field 'btnBack'", ImageButton.class);
    target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.cam_btn_take_photo, "field 'btnTakePhoto'", ImageButton.class);
    target.btnRecord = Utils.findRequiredViewAsType(source, R.id.cam_btn_record, "field 'btnRecord'", ImageButton.class);
    target.btnRotate = Utils.findRequiredViewAsType(source, R.id.cam_btn_rotate, "field 'btnRotate'", ImageButton.class);
    target.btnFullscreen = Utils.findRequiredViewAsType(source, R.id.cam_btn_fullscreen, "field 'btnFullscreen'", ImageButton.class);
    target.btnDebug = Utils.findRequiredViewAsType(source, R.id.cam_btn_debug, "field 'btnDebug'", ImageButton.class);
    target.btnAspect = Utils.findRequiredViewAsType(source, R.id.cam_btn_aspect, "field 'btnAspect'", ImageButton.class);
    target.btnGallery = Utils.findRequiredViewAsType(source, R.id.cam_btn_gallery, "field 'btnGallery'", ImageButton.class);
    target.reconnectPanel = Utils.findRequiredViewAsType(source, R.id.cam_reconnect_panel, "field 'reconnectPanel'", LinearLayout.class);
    target.reconnectTitle = Utils.findRequiredViewAsType(source, R.id.cam_reconnect_title, "field 'reconnectTitle'", TextView.class);
    target.reconnectSubtitle = Utils.findRequiredViewAsType(source, R.id.cam_reconnect_subtitle, "field 'reconnectSubtitle'", TextView.class);
    // The reconnect and stop controls are typed as TextView here, so the layout must declare them
    // as a TextView or a subclass of it, or the lookup fails.
    target.btnReconnect = Utils.findRequiredViewAsType(source, R.id.cam_btn_reconnect, "field 'btnReconnect'", TextView.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.cam_btn_stop, "field 'btnStop'", TextView.class);
    target.placeholderOverlay = Utils.findRequiredView(source, R.id.cam_placeholder_overlay, "field 'placeholderOverlay'");
    // The three zoom buttons are optional like zoomContainer and may each be null independently.
    target.btnZoomIn = Utils.findOptionalViewAsType(source, R.id.cam_btn_zoom_in, "field 'btnZoomIn'", ImageButton.class);
    target.btnZoomOut = Utils.findOptionalViewAsType(source, R.id.cam_btn_zoom_out, "field 'btnZoomOut'", ImageButton.class);
    target.btnZoomReset = Utils.findOptionalViewAsType(source, R.id.cam_btn_zoom_reset, "field 'btnZoomReset'", ImageButton.class);
    // The flush toggle is bound as a LinearLayout and its label is bound separately, so click
    // handling and text updates go to two different fields.
    target.flushToggleBtn = Utils.findRequiredViewAsType(source, R.id.cam_flush_toggle_btn, "field 'flushToggleBtn'", LinearLayout.class);
    target.flushToggleText = Utils.findRequiredViewAsType(source, R.id.cam_flush_toggle_text, "field 'flushToggleText'", TextView.class);
    target.flushGearLow = Utils.findRequiredViewAsType(source, R.id.cam_flush_gear_low, "field 'flushGearLow'", TextView.class);
    target.flushGearMedium = Utils.findRequiredViewAsType(source, R.id.cam_flush_gear_medium, "field 'flushGearMedium'", TextView.class);
    target.flushGearHigh = Utils.findRequiredViewAsType(source, R.id.cam_flush_gear_high, "field 'flushGearHigh'", TextView.class);
    target.btnColorFilter = Utils.findRequiredViewAsType(source, R.id.cam_btn_color_filter, "field 'btnColorFilter'", ImageButton.class);
    target.colorPanel = Utils.findRequiredViewAsType(source, R.id.cam_color_panel, "field 'colorPanel'", LinearLayout.class);
    target.colorSwitch = Utils.findRequiredViewAsType(source, R.id.cam_color_switch, "field 'colorSwitch'", Switch.class);
    target.debandSwitch = Utils.findRequiredViewAsType(source, R.id.cam_deband_switch, "field 'debandSwitch'", Switch.class);
    target.debandStrengthSeek = Utils.findRequiredViewAsType(source, R.id.cam_deband_strength_seek, "field 'debandStrengthSeek'", SeekBar.class);
    target.brightnessSeek = Utils.findRequiredViewAsType(source, R.id.cam_color_brightness_seek, "field 'brightnessSeek'", SeekBar.class);
    target.contrastSeek = Utils.findRequiredViewAsType(source, R.id.cam_color_contrast_seek, "field 'contrastSeek'", SeekBar.class);
    target.rSeek = Utils.findRequiredViewAsType(source, R.id.cam_color_r_seek, "field 'rSeek'", SeekBar.class);
    target.gSeek = Utils.findRequiredViewAsType(source, R.id.cam_color_g_seek, "field 'gSeek'", SeekBar.class);
    target.bSeek = Utils.findRequiredViewAsType(source, R.id.cam_color_b_seek, "field 'bSeek'", SeekBar.class);
    target.colorResetBtn = Utils.findRequiredViewAsType(source, R.id.cam_color_reset_btn, "field 'colorResetBtn'", Button.class);
  }

  /**
   * Copies the target to a local and nulls the field first, so a repeated call throws instead of
   * silently clearing again.
   */
  @Override
  public void unbind() {
    CamLiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, including the optional ones, so the activity
    // keeps no references to views after unbinding.
    target.videoView = null;
    target.freezeFrameView = null;
    target.progressBar = null;
    target.statusText = null;
    target.hudView = null;
    target.zoomContainer = null;
    target.liveBadge = null;
    target.btnBack = null;
    target.btnTakePhoto = null;
    target.btnRecord = null;
    target.btnRotate = null;
    target.btnFullscreen = null;
    target.btnDebug = null;
    target.btnAspect = null;
    target.btnGallery = null;
    target.reconnectPanel = null;
    target.reconnectTitle = null;
    target.reconnectSubtitle = null;
    target.btnReconnect = null;
    target.btnStop = null;
    target.placeholderOverlay = null;
    target.btnZoomIn = null;
    target.btnZoomOut = null;
    target.btnZoomReset = null;
    target.flushToggleBtn = null;
    target.flushToggleText = null;
    target.flushGearLow = null;
    target.flushGearMedium = null;
    target.flushGearHigh = null;
    target.btnColorFilter = null;
    target.colorPanel = null;
    target.colorSwitch = null;
    target.debandSwitch = null;
    target.debandStrengthSeek = null;
    target.brightnessSeek = null;
    target.contrastSeek = null;
    target.rSeek = null;
    target.gSeek = null;
    target.bSeek = null;
    target.colorResetBtn = null;
  }
}
