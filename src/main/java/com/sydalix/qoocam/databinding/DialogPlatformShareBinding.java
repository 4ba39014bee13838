/*
 * Wraps the dialog_platform_share layout, giving typed access to its RelativeLayout root and ten
 * children: plain widgets, a PhotoView, two UnderlineTextViews and a nested LayoutTitleTextBinding
 * for an included title layout. Both inflate overloads build the tree and pass it to bind. bind
 * looks up each child in a fixed order, turns the included title view into its own binding along
 * the way, and returns a fully populated instance or throws naming the first absent ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.UnderlineTextView;

import uk.co.senab.photoview.PhotoView;

public final class DialogPlatformShareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnQualityVideo;

  @NonNull
  public final EditText etVideoCaption;

  @NonNull
  public final LinearLayout quickEditLayout;

  @NonNull
  public final TextView restrictedPanoramaExport;

  @NonNull
  public final LinearLayout sharePaltformChoose;

  /**
   * This field is a binding for an included sub-layout rather than a view. The title's own child
   * views are reached through it.
   */
  @NonNull
  public final LayoutTitleTextBinding sharePlatformTitle;

  @NonNull
  public final PhotoView sharePreviewPhoto;

  @NonNull
  public final UnderlineTextView tvScreenShot;

  @NonNull
  public final TextView tvShareDescription;

  @NonNull
  public final UnderlineTextView tvVrMedia;

  /**
   * The constructor is private and receives only values that bind has already found to be
   * non-null, including the nested title binding.
   */
  private DialogPlatformShareBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnQualityVideo, @NonNull EditText etVideoCaption,
      @NonNull LinearLayout quickEditLayout, @NonNull TextView restrictedPanoramaExport,
      @NonNull LinearLayout sharePaltformChoose,
      @NonNull LayoutTitleTextBinding sharePlatformTitle, @NonNull PhotoView sharePreviewPhoto,
      @NonNull UnderlineTextView tvScreenShot, @NonNull TextView tvShareDescription,
      @NonNull UnderlineTextView tvVrMedia) {
    this.rootView = rootView;
    this.btnQualityVideo = btnQualityVideo;
    this.etVideoCaption = etVideoCaption;
    this.quickEditLayout = quickEditLayout;
    this.restrictedPanoramaExport = restrictedPanoramaExport;
    this.sharePaltformChoose = sharePaltformChoose;
    this.sharePlatformTitle = sharePlatformTitle;
    this.sharePreviewPhoto = sharePreviewPhoto;
    this.tvScreenShot = tvScreenShot;
    this.tvShareDescription = tvShareDescription;
    this.tvVrMedia = tvVrMedia;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlatformShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlatformShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflater call because attaching happens below. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_platform_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlatformShareBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the missing one.
    int id;
    // Each null lookup breaks out of this block with id still set to that lookup's ID. Because the
    // lookups run in the order shown, btn_quality_video absent together with tv_vr_media reports
    // only btn_quality_video.
    missingId: {
      id = R.id.btn_quality_video;
      Button btnQualityVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityVideo == null) {
        break missingId;
      }

      id = R.id.et_video_caption;
      EditText etVideoCaption = ViewBindings.findChildViewById(rootView, id);
      if (etVideoCaption == null) {
        break missingId;
      }

      id = R.id.quick_edit_layout;
      LinearLayout quickEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (quickEditLayout == null) {
        break missingId;
      }

      id = R.id.restricted_panorama_export;
      TextView restrictedPanoramaExport = ViewBindings.findChildViewById(rootView, id);
      if (restrictedPanoramaExport == null) {
        break missingId;
      }

      id = R.id.share_paltform_choose;
      LinearLayout sharePaltformChoose = ViewBindings.findChildViewById(rootView, id);
      if (sharePaltformChoose == null) {
        break missingId;
      }

      id = R.id.share_platform_title;
      // The included layout is looked up as a plain View because only its root is needed here; its
      // contents are resolved by the nested binding.
      View sharePlatformTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharePlatformTitle == null) {
        break missingId;
      }
      // The nested binding is built at this point in the sequence, before the remaining lookups.
      // Any checks it makes therefore run before share_preview_photo and the views after it are
      // looked up.
      LayoutTitleTextBinding binding_sharePlatformTitle = LayoutTitleTextBinding.bind(sharePlatformTitle);

      id = R.id.share_preview_photo;
      // PhotoView and UnderlineTextView are looked up the same way as framework widgets. The
      // generic return of findChildViewById is typed by the variable it is assigned to.
      PhotoView sharePreviewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewPhoto == null) {
        break missingId;
      }

      id = R.id.tv_screen_shot;
      UnderlineTextView tvScreenShot = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenShot == null) {
        break missingId;
      }

      id = R.id.tv_share_description;
      TextView tvShareDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvShareDescription == null) {
        break missingId;
      }

      id = R.id.tv_vr_media;
      UnderlineTextView tvVrMedia = ViewBindings.findChildViewById(rootView, id);
      if (tvVrMedia == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException if the inflated root is any
      // other type.
      return new DialogPlatformShareBinding((RelativeLayout) rootView, btnQualityVideo,
          etVideoCaption, quickEditLayout, restrictedPanoramaExport, sharePaltformChoose,
          binding_sharePlatformTitle, sharePreviewPhoto, tvScreenShot, tvShareDescription,
          tvVrMedia);
    }
    // Reached only by a break, so id names the view whose lookup returned null and the message
    // reports it by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
