/*
 * Binds the layout R.layout.activity_otp, whose root is a ScrollView, to twelve typed view fields,
 * six of which are separate EditText fields named txtCode1 to txtCode6. `inflate` creates the tree
 * and then calls `bind`. `bind` looks up each required child by id in declaration order and passes
 * them, with the root, to the private constructor. Every field therefore holds a view that existed
 * when binding happened. The first id not found aborts the whole binding with a
 * NullPointerException naming that id, so no partly filled binding is ever returned.
 */
package contractor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import contractor.R;

/**
 * `getRoot` returns the concrete ScrollView type, so callers can use scrolling methods without
 * casting.
 */
public final class ActivityOtpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnChangePhoneNumber;

  @NonNull
  public final CircularProgressButton btnGetCode;

  @NonNull
  public final CircularProgressButton btnResend;

  @NonNull
  public final LinearLayout codeLayout;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final EditText txtCode1;

  @NonNull
  public final EditText txtCode2;

  @NonNull
  public final EditText txtCode3;

  @NonNull
  public final EditText txtCode4;

  @NonNull
  public final EditText txtCode5;

  @NonNull
  public final EditText txtCode6;

  @NonNull
  public final TextView txtTitlePhoneNumber;

  /**
   * Private, so only `bind` can build an instance, and only after confirming that all twelve
   * children exist.
   */
  private ActivityOtpBinding(@NonNull ScrollView rootView, @NonNull Button btnChangePhoneNumber,
      @NonNull CircularProgressButton btnGetCode, @NonNull CircularProgressButton btnResend,
      @NonNull LinearLayout codeLayout, @NonNull ImageView imageView2, @NonNull EditText txtCode1,
      @NonNull EditText txtCode2, @NonNull EditText txtCode3, @NonNull EditText txtCode4,
      @NonNull EditText txtCode5, @NonNull EditText txtCode6,
      @NonNull TextView txtTitlePhoneNumber) {
    this.rootView = rootView;
    this.btnChangePhoneNumber = btnChangePhoneNumber;
    this.btnGetCode = btnGetCode;
    this.btnResend = btnResend;
    this.codeLayout = codeLayout;
    this.imageView2 = imageView2;
    this.txtCode1 = txtCode1;
    this.txtCode2 = txtCode2;
    this.txtCode3 = txtCode3;
    this.txtCode4 = txtCode4;
    this.txtCode5 = txtCode5;
    this.txtCode6 = txtCode6;
    this.txtTitlePhoneNumber = txtTitlePhoneNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's XML layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view manually, so the value passed to `bind` is always the
    // layout's ScrollView and never the parent. If attachToParent is true, parent must be non-null
    // for `addView`.
    View root = inflater.inflate(R.layout.activity_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpBinding bind(@NonNull View rootView) {
    // Each missing view jumps out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.btnChangePhoneNumber;
      Button btnChangePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePhoneNumber == null) {
        break missingId;
      }

      id = R.id.btnGetCode;
      CircularProgressButton btnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnGetCode == null) {
        break missingId;
      }

      // The resource ids btn_resend and code_layout use snake_case while their fields are
      // camelCase; lookup goes by R.id, so renaming a field does not change which view is found.
      id = R.id.btn_resend;
      CircularProgressButton btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.code_layout;
      LinearLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.txtCode1;
      // txtCode1 through txtCode6 are checked in ascending order, so if several are absent only
      // the lowest-numbered one is reported.
      EditText txtCode1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode1 == null) {
        break missingId;
      }

      id = R.id.txtCode2;
      EditText txtCode2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode2 == null) {
        break missingId;
      }

      id = R.id.txtCode3;
      EditText txtCode3 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode3 == null) {
        break missingId;
      }

      id = R.id.txtCode4;
      EditText txtCode4 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode4 == null) {
        break missingId;
      }

      id = R.id.txtCode5;
      EditText txtCode5 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode5 == null) {
        break missingId;
      }

      id = R.id.txtCode6;
      EditText txtCode6 = ViewBindings.findChildViewById(rootView, id);
      if (txtCode6 == null) {
        break missingId;
      }

      id = R.id.txtTitlePhoneNumber;
      TextView txtTitlePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtTitlePhoneNumber == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null; the cast throws ClassCastException if
      // the layout's top view is not a ScrollView.
      return new ActivityOtpBinding((ScrollView) rootView, btnChangePhoneNumber, btnGetCode,
          btnResend, codeLayout, imageView2, txtCode1, txtCode2, txtCode3, txtCode4, txtCode5,
          txtCode6, txtTitlePhoneNumber);
    }
    // Converts the last id tried into its resource name, for example contractor:id/txtCode3, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
