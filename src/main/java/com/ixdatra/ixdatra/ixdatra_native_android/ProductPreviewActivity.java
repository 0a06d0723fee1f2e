/*
 * Shows the photo strings from the "photos" extra full screen in a CustomViewPager through
 * FullScreenImageAdapter; back closes the screen.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import adapter.FullScreenImageAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import helper.CustomViewPager;

import java.util.ArrayList;

public class ProductPreviewActivity extends Activity {

    CustomViewPager viewPager;
    FullScreenImageAdapter adapter;
    ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_preview);

        findViewById(R.id.activity_product_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photos = (ArrayList<String>) getIntent().getSerializableExtra("photos");
        viewPager = (CustomViewPager) findViewById(R.id.activity_product_preview_viewpager);
        adapter = new FullScreenImageAdapter(this, photos);
        // Every page stays loaded, since the offscreen limit equals the photo count.
        viewPager.setOffscreenPageLimit(photos.size());
        viewPager.setAdapter(adapter);
        // Starts at the largest multiple of the photo count not above 100, so 3 photos give 99;
        // the list must be non-empty because its size is a divisor.
        viewPager.setCurrentItem(100 - (100 % photos.size()));

    }
}
