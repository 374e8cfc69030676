/*
 * Loads wallpaper image addresses from the cars endpoint and lays them out in a two-column grid
 * with a banner and an interstitial ad, matching Tab5 and Tab6 apart from the service address.
 * onCreateView inflates the root view, then getimages posts a Volley request. The response handler
 * decodes the addresses, attaches the adapter, and opens FlowerView on each tap. The queue, dialog
 * and adapter are kept as fields so that onDestroyView can shut them down.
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

public class Tab7 extends Fragment {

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
        // The root must exist before getimages, because the grid is found in it when the response
        // arrives.
        v = inflater.inflate(R.layout.tab1, container, false);

        getimages();

        mAdView = v.findViewById(R.id.mainActivity_bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The banner turns visible only once an ad has loaded, and until then it keeps its layout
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
        // This ad is loaded once per view, and displayInterstitial does nothing until the ad is
        // ready.
        mInterstitialAd.loadAd(adRequestInterstitial);

        return v;
    }
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
    public void getimages(){
        // A new queue is built and started on each call, and onDestroyView stops the queue of the
        // view being torn down.
        requestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://www.wallpaper-service.example/service/cars.php";

        // The dialog is kept across views, so only the first call creates it.
        if( progress == null )
        {
            progress = new ProgressDialog( getActivity() );
            progress.setMessage( "Wait while loading..." );
        }
        progress.show();

        // This POST has no parameters. Volley calls both listeners on the main thread, so the grid
        // and toasts can be touched directly.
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
                            // The body must be a JSON array of objects that each carry a string
                            // "photo". Anything else throws JSONException, which is toasted, and
                            // the grid is not built. For example, four entries yield arrimg of
                            // length 4, with "x%2Fy" decoding to "x/y".
                            JSONArray photos = new JSONArray(response);
                            final String[] arrimg = new String[photos.length()];
                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject entry = photos.getJSONObject(i);
                                arrimg[i] = URLDecoder.decode(entry.getString("photo"), "UTF-8");
                            }
                            RecyclerView gridView = v.findViewById(R.id.flower_grid);
                            // The grid has two columns.
                            recyclerLayoutManager = new GridLayoutManager(getActivity(), 2);
                            // The adapter is given the decoded addresses in the order the JSON
                            // array lists them.
                            gridView_adapter = new RecyclerViewAdapter(getActivity(), arrimg);
                            gridView.setItemViewCacheSize(25);
                            gridView.setDrawingCacheEnabled(true);
                            gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            gridView.setLayoutManager(recyclerLayoutManager);
                            gridView.setAdapter(gridView_adapter);

                            gridView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridView, new RecyclerItemClickListener.RecyclerTouchListener() {
                                @Override
                                public void onClickItem(View v, int position) {
                                    // This v is the tapped cell, not the field. FlowerView gets
                                    // every address and the tapped index, so tapping the third
                                    // cell sends position 2.
                                    Intent intent = new Intent(getActivity(), FlowerView.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("string-array", arrimg);
                                    startActivity(intent);
                                    // The viewer opens first, and the interstitial shows on top
                                    // only if it has loaded.
                                    displayInterstitial();
                                }

                                @Override
                                public void onLongClickItem(View v, int position) {

                                }
                            }));
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            // Java requires UTF-8 support on every platform, so this path is not
                            // expected.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes and the error's string form is toasted, and
                        // the grid stays unset.
                        progress.dismiss();
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                    }
                });
        // The fragment is used as the tag so that cancelAll(this) matches this request.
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
        // The adapter is still null when no response succeeded before the view was destroyed.
        if (gridView_adapter != null) {
            gridView_adapter.stop();
        }
    }
}
