/*
 * Stand-in for Google Play's purchase screen: says that nothing can be bought here and offers only
 * Cancel, which returns RESULT_CANCELED with response code 1 (user canceled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PurchaseUnavailableActivity extends Activity implements View.OnClickListener {

    private static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("Purchases are not available on this device.");
        layout.addView(message);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(this);
        layout.addView(cancel);
        setContentView(layout);
        setCanceledResult();
    }

    private void setCanceledResult() {
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
