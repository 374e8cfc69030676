/*
 * Fetches a JSON list of image addresses with a Volley POST and shows them in a two-column grid,
 * with a banner ad and an interstitial ad alongside. onCreateView inflates the layout, starts
 * getimages, then sets up both ads. The list arrives later in a response callback, which finds the
 * grid in the inflated view and fills it. An item click opens FlowerView with the index and the
 * whole list, then shows the interstitial if it has loaded. onDestroyView cancels the tagged
 * request and stops the queue that getimages created.
 */
package com.syratec.mxwallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3 extends Fragment {
    public int[] images;
    RecyclerViewAdapter gridView_adapter;
    /**
     * Created on the first getimages call and kept for the life of this fragment object, so a view
     * that is created again reuses the same dialog.
     */
    ProgressDialog progress;
    View v;
    AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequestInterstitial;
    RecyclerView.LayoutManager recyclerLayoutManager;
    RequestQueue requestQueue;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Assigned before getimages runs because the response callback looks up the grid inside
        // this view; that callback runs later on the main thread, after this method has returned.
        v = inflater.inflate(R.layout.tab3, container, false);

        getimages();

        mAdView = v.findViewById(R.id.mainActivity_bannerAd);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is set visible only once an ad has loaded; until then it keeps the visibility
        // given in the layout.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_id));
        adRequestInterstitial = new AdRequest.Builder().build();

        // Requested once per created view; displayInterstitial can show it only after this load
        // has finished.
        mInterstitialAd.loadAd(adRequestInterstitial);
        return v;

    }

    public void displayInterstitial() {
        // If the ad has not loaded, nothing is shown and the caller carries on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void getimages() {

        requestQueue = Volley.newRequestQueue(getActivity());

        String url = "http://www.wallpapers.example/service/birds.php";

        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Wait while loading...");
        }
        progress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        try {
                            progress.setProgress(1);
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }

                            // A body that is empty or is not a JSON array throws JSONException and
                            // ends in the toast below, leaving the grid without an adapter; "[]"
                            // is valid and gives an empty grid.
                            JSONArray photos = new JSONArray(response);

                            // Final so that the click listener below can capture it; it has one
                            // slot per entry, in the order the server sent them.
                            final String arrimg[] = new String[photos.length()];

                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject entry = photos.getJSONObject(i);

                                // One entry without "photo" throws and discards the whole list,
                                // not just that item. Percent escapes and '+' are decoded; for
                                // example, "a%20b+c" becomes "a b c".
                                arrimg[i] = URLDecoder.decode(entry.getString("photo"), "UTF-8");

                            }
                            final RecyclerView gridView = v.findViewById(R.id.flower_grid);

                            // Two columns, so a list of 3 images fills rows of 2 and 1.
                            recyclerLayoutManager = new GridLayoutManager(getActivity(), 2);


                            gridView_adapter = new RecyclerViewAdapter(getActivity(), arrimg);
                            // Keeps up to 25 cells that have scrolled off screen, ready for reuse
                            // without binding them again.
                            gridView.setItemViewCacheSize(25);
                            gridView.setDrawingCacheEnabled(true);
                            gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            gridView.setLayoutManager(recyclerLayoutManager);
                            gridView.setAdapter(gridView_adapter);

                            gridView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridView,
                                    new RecyclerItemClickListener.RecyclerTouchListener() {

                                        @Override
                                        public void onClickItem(View v, int position) {
                                            Intent intent = new Intent(getActivity(), FlowerView.class);
                                            intent.putExtra("position", position);
                                            // The whole decoded list goes along with the index, so
                                            // the opened screen gets every address, not only the
                                            // tapped one.
                                            intent.putExtra("string-array", arrimg);
                                            startActivity(intent);
                                            // Runs after startActivity; if the ad has not loaded
                                            // yet, the new screen opens with no ad.
                                            displayInterstitial();
                                        }

                                        @Override
                                        public void onLongClickItem(View v, int position) {

                                        }

                                    }));
                        } catch (JSONException e) {
                            // Prefixing "" turns a null message into the text "null" instead of
                            // passing null.
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support UTF-8, so this branch is not
                            // expected to run.
                            e.printStackTrace();
                        }
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request still clears the dialog before the error text is shown.
                        progress.dismiss();
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                    }
                }

        );

        // The tag is this fragment, which is what cancelAll(this) in onDestroyView matches.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer that comes after this has no activity to show it in, so it is dropped, and the
        // threads of this view's queues end. A new view loads its list anew.
        progress.dismiss();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        if (gridView_adapter != null) {
            gridView_adapter.stop();
        }
    }
}
