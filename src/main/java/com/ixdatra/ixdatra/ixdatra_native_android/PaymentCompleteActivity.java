/*
 * Confirms a finished payment by showing the amount from the "total" extra, formatted by
 * Helper.putCommaInNumbers, and the "refid" extra when present. A continue button leads back to
 * MainActivity.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fonts.BYekanTextView;

import helper.Helper;

public class PaymentCompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_complete);

        findViewById(R.id.activity_payment_complete_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentCompleteActivity.this, MainActivity.class);
                // CLEAR_TOP removes any screens above an existing MainActivity in the task, and
                // the "EXIT" extra is set for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
            }
        });

        // With no "total" extra the amount shown is 0.
        String value = getIntent().getStringExtra("refid");
        // The ref id row and its divider stay hidden unless the extra is non-null and non-empty.
        if (value != null && !value.isEmpty()) {
            ((BYekanTextView) findViewById(R.id.activity_payment_complete_ref_id)).setText(" \u06a9\u062f \u0631\u0647\u06af\u06cc\u0631\u06cc :              " + value);
            findViewById(R.id.activity_payment_complete_ref_id).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_payment_complete_ref_id_line).setVisibility(View.VISIBLE);
        }
        ((BYekanTextView) findViewById(R.id.activity_payment_complete_total_price)).setText("\u0645\u0628\u0644\u063a \u067e\u0631\u062f\u0627\u062e\u062a\u06cc  :      " + Helper.putCommaInNumbers(getIntent().getIntExtra("total", 0)) + " \u062a\u0648\u0645\u0627\u0646");

    }
}
