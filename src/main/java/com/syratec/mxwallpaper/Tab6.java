/*
 * Loads wallpaper image addresses from the bikes endpoint and shows them as a two-column grid with
 * a banner and an interstitial ad, working just as Tab5 does apart from the address it posts to.
 * onCreateView inflates the view and starts getimages. getimages' Volley response fills an array
 * of decoded addresses, builds the adapter, and makes each tap open FlowerView. onDestroyView uses
 * the stored queue, dialog and adapter to stop any work still pending.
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
import com.android.volley.Response;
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

public class Tab6 extends Fragment {

    View v;
    public int[] images;
    RecyclerView.LayoutManager recyclerLayoutManager;
    RequestQueue requestQueue;
    RecyclerViewAdapter gridView_adapter;
    ProgressDialog progress;

    AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequestInterstitial;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The response handler searches this root for the grid, so the assignment has to come
        // before getimages.
        v = inflater.inflate(R.layout.tab1, container, false);

        getimages();

        mAdView = v.findViewById(R.id.mainActivity_bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The banner becomes visible only when an ad has loaded; before that it keeps its layout
        // visibility.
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
        // This ad is requested once per view, and a tap that comes before it is ready skips the
        // ad.
        mInterstitialAd.loadAd(adRequestInterstitial);

        return v;
    }
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
    public void getimages(){
        // A fresh queue is created and started on every call, and onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://www.wallpaper-service.example/service/bikes.php";

        // The dialog is built only on the first call, and later calls just show the same dialog
        // again.
        if( progress == null )
        {
            progress = new ProgressDialog( getActivity() );
            progress.setMessage( "Wait while loading..." );
        }
        progress.show();

        // This POST carries no parameters. Volley delivers both callbacks on the main thread, so
        // views are changed there directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progress.setProgress( 1 );
                            if ( progress != null && progress.isShowing() )
                            {
                                progress.dismiss();
                            }
                            // The response must be a JSON array of objects, each with a string
                            // "photo". A missing key or a malformed body throws JSONException,
                            // which is shown in the toast, and no grid is built. For example, two
                            // entries yield arrimg of length 2, each percent-decoded.
                            JSONArray photos = new JSONArray(response);
                            final String[] arrimg = new String[photos.length()];
                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject entry = photos.getJSONObject(i);
                                arrimg[i] = URLDecoder.decode(entry.getString("photo"), "UTF-8");
                            }
                            RecyclerView gridView = v.findViewById(R.id.flower_grid);
                            // The grid has two columns.
                            recyclerLayoutManager = new GridLayoutManager(getActivity(), 2);
                            // The adapter receives the decoded addresses in the same order as the
                            // JSON array.
                            gridView_adapter = new RecyclerViewAdapter(getActivity(), arrimg);
                            gridView.setItemViewCacheSize(25);
                            gridView.setDrawingCacheEnabled(true);
                            gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            gridView.setLayoutManager(recyclerLayoutManager);
                            gridView.setAdapter(gridView_adapter);

                            gridView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridView, new RecyclerItemClickListener.RecyclerTouchListener() {
                                @Override
                                public void onClickItem(View v, int position) {
                                    // This v shadows the field and is the tapped cell. The full
                                    // array and the index travel together, so tapping the first
                                    // cell sends position 0.
                                    Intent intent = new Intent(getActivity(), FlowerView.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("string-array", arrimg);
                                    startActivity(intent);
                                    // The interstitial is shown after the viewer starts, and only
                                    // if it has finished loading.
                                    displayInterstitial();
                                }

                                @Override
                                public void onLongClickItem(View v, int position) {

                                }
                            }));
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // should stay unreached.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes and the error's string form is toasted, and
                        // no grid is set up.
                        progress.dismiss();
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                    }
                });
        // Tagging with this fragment lets cancelAll(this) drop the request when the view goes
        // away.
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
        // This check is needed because the adapter stays null until a response succeeds.
        if (gridView_adapter != null) {
            gridView_adapter.stop();
        }
    }
}
