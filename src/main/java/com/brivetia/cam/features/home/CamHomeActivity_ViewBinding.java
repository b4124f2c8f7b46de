/*
 * Looks up the home screen's views by resource ID and stores each in the matching field of the
 * activity, then sets all those fields back to null on unbind(). Binding is done once in a
 * constructor and undone once by unbind(); the target field tracks which state the object is in.
 */
package com.brivetia.cam.features.home;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivetia.cam.R;

public class CamHomeActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run; that is the only record that bindings were cleared.
   */
  private CamHomeActivity target;

  /**
   * Uses the window's decor view as root, so the layout must already be set; otherwise lookups
   * fail.
   */
  public CamHomeActivity_ViewBinding(CamHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its ID is missing under source or the view has another type; the quoted
   * text names the field in that error.
   */
  public CamHomeActivity_ViewBinding(CamHomeActivity target, View source) {
    this.target = target;

    // Every field is required; no lookup here tolerates an absent view.
    target.galleryBtn = Utils.findRequiredViewAsType(source, R.id.cam_gallery_btn, "field 'galleryBtn'", Button.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.cam_status_text, "field 'statusText'", TextView.class);
    target.stepWifiBtn = Utils.findRequiredViewAsType(source, R.id.cam_step_wifi_btn, "field 'stepWifiBtn'", LinearLayout.class);
    target.stepWifiIcon = Utils.findRequiredViewAsType(source, R.id.cam_step_wifi_icon, "field 'stepWifiIcon'", ImageView.class);
    target.stepWifiCircle = Utils.findRequiredViewAsType(source, R.id.cam_step_wifi_circle, "field 'stepWifiCircle'", FrameLayout.class);
    target.stepLiveBtn = Utils.findRequiredViewAsType(source, R.id.cam_step_live_btn, "field 'stepLiveBtn'", LinearLayout.class);
    target.stepLiveIcon = Utils.findRequiredViewAsType(source, R.id.cam_step_live_icon, "field 'stepLiveIcon'", ImageView.class);
    target.stepLiveCircle = Utils.findRequiredViewAsType(source, R.id.cam_step_live_circle, "field 'stepLiveCircle'", FrameLayout.class);
    target.wifiListContainer = Utils.findRequiredViewAsType(source, R.id.cam_wifi_list_container, "field 'wifiListContainer'", LinearLayout.class);
    target.wifiListHint = Utils.findRequiredViewAsType(source, R.id.cam_wifi_list_hint, "field 'wifiListHint'", TextView.class);
    target.wifiStatusIcon = Utils.findRequiredViewAsType(source, R.id.cam_wifi_status_icon, "field 'wifiStatusIcon'", ImageView.class);
    target.wifiStatusText = Utils.findRequiredViewAsType(source, R.id.cam_wifi_status_text, "field 'wifiStatusText'", TextView.class);
    target.wifiStatusDesc = Utils.findRequiredViewAsType(source, R.id.cam_wifi_status_desc, "field 'wifiStatusDesc'", TextView.class);
    target.wifiDisconnectedState = Utils.findRequiredViewAsType(source, R.id.cam_wifi_disconnected_state, "field 'wifiDisconnectedState'", LinearLayout.class);
    target.wifiConnectedState = Utils.findRequiredViewAsType(source, R.id.cam_wifi_connected_state, "field 'wifiConnectedState'", LinearLayout.class);
    target.wifiConnectedTitle = Utils.findRequiredViewAsType(source, R.id.cam_wifi_connected_title, "field 'wifiConnectedTitle'", TextView.class);
    target.cancelConnectBtn = Utils.findRequiredViewAsType(source, R.id.cam_cancel_connect_btn, "field 'cancelConnectBtn'", Button.class);
    target.retryAuthBtn = Utils.findRequiredViewAsType(source, R.id.cam_retry_auth_btn, "field 'retryAuthBtn'", Button.class);
    target.connectHintText = Utils.findRequiredViewAsType(source, R.id.cam_connect_hint_text, "field 'connectHintText'", TextView.class);
    target.languageBtn = Utils.findRequiredViewAsType(source, R.id.cam_language_btn, "field 'languageBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so the field can be cleared before the activity's fields are nulled.
    CamHomeActivity target = this.target;
    // A second unbind() throws, so callers must unbind once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views; code touching these fields after unbind() gets
    // null.
    target.galleryBtn = null;
    target.statusText = null;
    target.stepWifiBtn = null;
    target.stepWifiIcon = null;
    target.stepWifiCircle = null;
    target.stepLiveBtn = null;
    target.stepLiveIcon = null;
    target.stepLiveCircle = null;
    target.wifiListContainer = null;
    target.wifiListHint = null;
    target.wifiStatusIcon = null;
    target.wifiStatusText = null;
    target.wifiStatusDesc = null;
    target.wifiDisconnectedState = null;
    target.wifiConnectedState = null;
    target.wifiConnectedTitle = null;
    target.cancelConnectBtn = null;
    target.retryAuthBtn = null;
    target.connectHintText = null;
    target.languageBtn = null;
  }
}
