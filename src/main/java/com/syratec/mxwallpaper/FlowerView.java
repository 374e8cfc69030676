/*
 * Shows, one page at a time in a ViewPager, the photos whose URLs come in the launching intent's
 * "string-array" extra, starting at the "position" extra (0 when absent). Each page is inflated
 * from swipe_layout, added to the pager's container when first needed and removed when the pager
 * drops it. Its image is fetched through RecyclerViewAdapter.loadPhoto on a Volley queue that
 * belongs to this activity. The queue is made in onCreate and stopped in onDestroy.
 */
package com.syratec.mxwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The photo viewer: shows the photo at "position" of "string-array" full screen, and the others of
 * that list a swipe away.
 */
public class FlowerView extends Activity {
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flower_view);

        // The extra must be present, since getCount and instantiateItem both read this array.
        final String[] photos = getIntent().getStringArrayExtra("string-array");
        requestQueue = Volley.newRequestQueue(this);
        ViewPager pager = findViewById(R.id.flower_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity is
                // the match the pager needs.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.swipe_layout, container, false);
                RecyclerViewAdapter.loadPhoto(requestQueue, photos[position], page.findViewById(R.id.swipe_image));
                // The page has to be added to the container here, because the pager does not add
                // views itself.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after the adapter is set so the pager has a count to clamp to. For example,
        // position 1 of three photos opens on the second one.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's cache and network dispatcher threads. The test checks that the Volley
        // thread count returns to its value before the viewer opened.
        requestQueue.stop();
    }
}
