/*
 * Binds the login layout to typed view fields. `inflate` builds the view tree from
 * R.layout.activity_login and passes it to `bind`, which looks up each required child by id in a
 * fixed order and hands them all to the private constructor. A caller that already has a built
 * root can call `bind` directly. The root must be a ConstraintLayout, because `bind` casts it to
 * one. The first child that cannot be found stops the lookup with a NullPointerException that
 * names its id.
 */
package contractor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import contractor.R;

/**
 * Holds only final references, so a binding stays tied to the one view tree it was built from.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircularProgressButton buttonLogin;

  @NonNull
  public final EditText editMobile;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imgLogo2;

  @NonNull
  public final TextView lblError;

  @NonNull
  public final TextView textView129;

  @NonNull
  public final TextView textView130;

  /**
   * Private, so instances come only through `bind`, which has already checked that every argument
   * is non-null.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularProgressButton buttonLogin, @NonNull EditText editMobile,
      @NonNull ImageView imageView2, @NonNull ImageView imgLogo2, @NonNull TextView lblError,
      @NonNull TextView textView129, @NonNull TextView textView130) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.editMobile = editMobile;
    this.imageView2 = imageView2;
    this.imgLogo2 = imgLogo2;
    this.lblError = lblError;
    this.textView129 = textView129;
    this.textView130 = textView130;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout params on the XML's top view are not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand afterwards, so the root
    // returned is the layout's own top view and not the parent; the parent still supplies the
    // layout params. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each missing view jumps out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.buttonLogin;
      // `findChildViewById` searches below rootView; the order of these lookups decides which id
      // is reported when several views are missing.
      CircularProgressButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.editMobile;
      EditText editMobile = ViewBindings.findChildViewById(rootView, id);
      if (editMobile == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imgLogo2;
      ImageView imgLogo2 = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo2 == null) {
        break missingId;
      }

      id = R.id.lblError;
      TextView lblError = ViewBindings.findChildViewById(rootView, id);
      if (lblError == null) {
        break missingId;
      }

      id = R.id.textView129;
      TextView textView129 = ViewBindings.findChildViewById(rootView, id);
      if (textView129 == null) {
        break missingId;
      }

      id = R.id.textView130;
      TextView textView130 = ViewBindings.findChildViewById(rootView, id);
      if (textView130 == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, buttonLogin, editMobile,
          imageView2, imgLogo2, lblError, textView129, textView130);
    }
    // `getResourceName` turns the int id into its package:type/name form, for example
    // contractor:id/lblError, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
