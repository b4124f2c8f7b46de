/*
 * Connects a CamPhotoViewActivity to its layout. It finds each required view under a root view,
 * assigns it to the activity's fields, and sends clicks on the back, delete, share, previous and
 * next views to the matching activity methods. It must be built after the content view is set.
 * unbind undoes this once, nulling the activity's fields and detaching the listeners from the
 * views kept in this object's own fields.
 */
package com.brivetia.cam.features.live;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivetia.cam.R;
import com.brivetia.cam.widget.ZoomableImageView;

public class CamPhotoViewActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the bindings as already released.
   */
  private CamPhotoViewActivity target;

  /**
   * These five fields hold the clickable views, so unbind can remove their listeners after the
   * activity's fields are nulled.
   */
  private View view7f080096;

  private View view7f080097;

  private View view7f08009b;

  private View view7f08009a;

  private View view7f080099;

  public CamPhotoViewActivity_ViewBinding(CamPhotoViewActivity target) {
    // Searches from the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public CamPhotoViewActivity_ViewBinding(final CamPhotoViewActivity target, View source) {
    this.target = target;

    View view;
    // The image and title views have no click handler and are only found and cast; a missing or
    // differently typed view throws here.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.cam_photo_view_image, "field 'imageView'", ZoomableImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.cam_photo_view_title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cam_photo_view_back, "field 'btnBack' and method 'onBackClick'");
    target.btnBack = Utils.castView(view, R.id.cam_photo_view_back, "field 'btnBack'", ImageButton.class);
    view7f080096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_photo_view_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.cam_photo_view_delete, "field 'btnDelete'", ImageButton.class);
    view7f080097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_photo_view_share, "field 'btnShare' and method 'onShareClick'");
    target.btnShare = Utils.castView(view, R.id.cam_photo_view_share, "field 'btnShare'", ImageButton.class);
    view7f08009b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    // Previous and next are cast to LinearLayout to match the activity's field type, and clicks on
    // them call the paging handlers.
    view = Utils.findRequiredView(source, R.id.cam_photo_view_prev, "field 'btnPrev' and method 'onPrevClick'");
    target.btnPrev = Utils.castView(view, R.id.cam_photo_view_prev, "field 'btnPrev'", LinearLayout.class);
    view7f08009a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cam_photo_view_next, "field 'btnNext' and method 'onNextClick'");
    target.btnNext = Utils.castView(view, R.id.cam_photo_view_next, "field 'btnNext'", LinearLayout.class);
    view7f080099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    CamPhotoViewActivity target = this.target;
    // Calling unbind twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleView = null;
    target.btnBack = null;
    target.btnDelete = null;
    target.btnShare = null;
    target.btnPrev = null;
    target.btnNext = null;

    // Listeners are detached through the saved views, which also ends their hold on the activity.
    view7f080096.setOnClickListener(null);
    view7f080096 = null;
    view7f080097.setOnClickListener(null);
    view7f080097 = null;
    view7f08009b.setOnClickListener(null);
    view7f08009b = null;
    view7f08009a.setOnClickListener(null);
    view7f08009a = null;
    view7f080099.setOnClickListener(null);
    view7f080099 = null;
  }
}
