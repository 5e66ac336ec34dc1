/*
 * Shows a full-width dialog with a transparent background, where the user enters an amount. The
 * next button builds a payment URL from that amount plus the "phone" and "token" values stored in
 * FastSave, then opens it with an ACTION_VIEW intent. The dismiss button only closes the dialog.
 */
package contractor.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.appizona.yehiahd.fastsave.FastSave;

import contractor.R;
import contractor.widget.PriceTextWatcher;

import java.math.BigInteger;
import java.util.Objects;

public class OnlinePaymentDialog extends Dialog {
    public OnlinePaymentDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.fragment_onlinepayment);
        // Both the window background and the decor view are made transparent, so only the layout's
        // own drawing shows. MATCH_PARENT width stretches the dialog edge to edge, while its
        // height follows the content.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText txtPrice=findViewById(R.id.txtmPrice);
        // The watcher receives the field itself so it can act on that field's text as it changes;
        // the click handler strips commas before parsing, so the field may hold commas.
        txtPrice.addTextChangedListener(new PriceTextWatcher(txtPrice));

        Button btnDismiss = findViewById(R.id.btnDismiss);
        Button btnNext = findViewById(R.id.btnNext);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, or a value that parses to zero (for example "0,000" becomes "0000",
                // which is 0), leaves the dialog open and does nothing; BigInteger avoids overflow
                // on long digit strings.
                if (txtPrice.getText().length() > 0) {
                    if (new BigInteger(txtPrice.getText().toString().replace(",", "")).signum() != 0) {
                        // The comma-free amount becomes the creditor parameter; FastSave falls
                        // back to an empty string when "phone" or "token" has not been stored.
                        String url = "https://app.example/webservices/paymentForContractor?username=USERNAME_PLACEHOLDER&token=TOKEN_PLACEHOLDER&mobile=" + FastSave.getInstance().getString("phone", "") + "&devicetoken=" + FastSave.getInstance().getString("token", "") + "&creditor=" + txtPrice.getText().toString().replace(",", "");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getContext().startActivity(i);
                        // The dialog closes only after the intent has been started.
                        dismiss();
                    }
                }
            }
        });
    }
}
