/*
 * Connects a CamMediaActivity to the views in its layout. It finds each required view under a root
 * view, stores it in the activity's fields, and sends clicks on seven of them to the activity's
 * handler methods. The constructor must run after the activity's content view is set, because
 * every required lookup fails if its view is absent. unbind reverses this once: it nulls the
 * activity's fields and removes the click listeners from the views kept in this object's own
 * fields.
 */
package com.brivetia.cam.features.live;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetia.cam.R;

public class CamMediaActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind clears it; unbind uses a null
   * here to detect a second call.
   */
  private CamMediaActivity target;

  /**
   * This field and the six after it keep each view that got a click listener, so unbind can still
   * detach those listeners after the activity's own fields are nulled.
   */
  private View view7f080082;

  private View view7f08008d;

  private View view7f080083;

  private View view7f08008e;

  private View view7f08008b;

  private View view7f080091;

  private View view7f080094;

  /**
   * Uses the window's decor view as the lookup root, so the whole activity hierarchy is searched;
   * setContentView must already have run.
   */
  public CamMediaActivity_ViewBinding(CamMediaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CamMediaActivity_ViewBinding(final CamMediaActivity target, View source) {
    this.target = target;

    View view;
    // A view missing from the layout makes the required lookup throw, and a view of another class
    // makes the cast throw. Either happens before the later fields are set.
    view = Utils.findRequiredView(source, R.id.cam_media_back, "field 'btnBack' and method 'onBackClick'");
    target.btnBack = Utils.castView(view, R.id.cam_media_back, "field 'btnBack'", ImageButton.class);
    view7f080082 = view;
    // The debouncing listener ignores a second click that arrives before it is re-enabled, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_media_select, "field 'btnSelect' and method 'onSelectClick'");
    target.btnSelect = Utils.castView(view, R.id.cam_media_select, "field 'btnSelect'", ImageButton.class);
    view7f08008d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_media_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.cam_media_delete, "field 'btnDelete'", ImageButton.class);
    view7f080083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    // The container views are bound as plain View fields with no listener; only the buttons bound
    // above react to clicks.
    target.deleteContainer = Utils.findRequiredView(source, R.id.cam_media_delete_container, "field 'deleteContainer'");
    view = Utils.findRequiredView(source, R.id.cam_media_share, "field 'btnShare' and method 'onShareClick'");
    target.btnShare = Utils.castView(view, R.id.cam_media_share, "field 'btnShare'", ImageButton.class);
    view7f08008e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    target.shareContainer = Utils.findRequiredView(source, R.id.cam_media_share_container, "field 'shareContainer'");
    view = Utils.findRequiredView(source, R.id.cam_media_save, "field 'btnSave' and method 'onSaveClick'");
    target.btnSave = Utils.castView(view, R.id.cam_media_save, "field 'btnSave'", ImageButton.class);
    view7f08008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.saveContainer = Utils.findRequiredView(source, R.id.cam_media_save_container, "field 'saveContainer'");
    // The tab labels are bound without listeners; taps are handled by the surrounding containers
    // bound next.
    target.tabPhoto = Utils.findRequiredViewAsType(source, R.id.cam_media_tab_photo, "field 'tabPhoto'", TextView.class);
    target.tabVideo = Utils.findRequiredViewAsType(source, R.id.cam_media_tab_video, "field 'tabVideo'", TextView.class);
    // The container fields are typed as View, so no cast is needed and the found view is assigned
    // directly.
    view = Utils.findRequiredView(source, R.id.cam_media_tab_photo_container, "field 'tabPhotoContainer' and method 'onPhotoTabClick'");
    target.tabPhotoContainer = view;
    view7f080091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_media_tab_video_container, "field 'tabVideoContainer' and method 'onVideoTabClick'");
    target.tabVideoContainer = view;
    view7f080094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoTabClick();
      }
    });
    target.tabPhotoIndicator = Utils.findRequiredView(source, R.id.cam_media_tab_photo_indicator, "field 'tabPhotoIndicator'");
    target.tabVideoIndicator = Utils.findRequiredView(source, R.id.cam_media_tab_video_indicator, "field 'tabVideoIndicator'");
    target.mediaGrid = Utils.findRequiredViewAsType(source, R.id.cam_media_grid, "field 'mediaGrid'", GridView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.cam_media_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    CamMediaActivity target = this.target;
    // A second unbind finds target already null and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the field resets, so a later unbind is refused even if a step below
    // throws.
    this.target = null;

    target.btnBack = null;
    target.btnSelect = null;
    target.btnDelete = null;
    target.deleteContainer = null;
    target.btnShare = null;
    target.shareContainer = null;
    target.btnSave = null;
    target.saveContainer = null;
    target.tabPhoto = null;
    target.tabVideo = null;
    target.tabPhotoContainer = null;
    target.tabVideoContainer = null;
    target.tabPhotoIndicator = null;
    target.tabVideoIndicator = null;
    target.mediaGrid = null;
    target.emptyView = null;

    // Listeners are removed through the stored views rather than the activity fields, which were
    // just nulled; this also drops the listeners' references to the activity.
    view7f080082.setOnClickListener(null);
    view7f080082 = null;
    view7f08008d.setOnClickListener(null);
    view7f08008d = null;
    view7f080083.setOnClickListener(null);
    view7f080083 = null;
    view7f08008e.setOnClickListener(null);
    view7f08008e = null;
    view7f08008b.setOnClickListener(null);
    view7f08008b = null;
    view7f080091.setOnClickListener(null);
    view7f080091 = null;
    view7f080094.setOnClickListener(null);
    view7f080094 = null;
  }
}
