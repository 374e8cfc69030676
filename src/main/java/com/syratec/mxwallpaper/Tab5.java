/*
 * Fetches a list of wallpaper image addresses from a web service and shows them in a two-column
 * grid inside a fragment, along with a banner ad and an interstitial ad. onCreateView inflates the
 * layout and calls getimages, which posts a Volley request. The response handler decodes the JSON
 * into an array, sets up the grid's adapter, and sends taps to FlowerView. The queue, adapter and
 * progress dialog are kept in fields so that onDestroyView can cancel and stop them.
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

public class Tab5 extends Fragment {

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
        // v must be set before getimages runs, because the response handler later looks up the
        // grid inside it.
        v = inflater.inflate(R.layout.tab1, container, false);

        getimages();

        mAdView = v.findViewById(R.id.mainActivity_bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Only this callback makes the banner visible, so until an ad loads the banner keeps
        // whatever visibility the layout gives it.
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
        // This ad is loaded once per view, and displayInterstitial checks isLoaded, so a tap made
        // before loading finishes shows no ad.
        mInterstitialAd.loadAd(adRequestInterstitial);

        return v;
    }
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
    public void getimages(){
        // Each call builds and starts a new queue, which onDestroyView later stops, so a recreated
        // view gets its own queue.
        requestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://www.wallpaper-service.example/service/animated.php";

        // The dialog is built only on the first call and is then reused by every later view of
        // this fragment instance.
        if( progress == null )
        {
            progress = new ProgressDialog( getActivity() );
            progress.setMessage( "Wait while loading..." );
        }
        progress.show();

        // This is a POST with no body parameters. Volley runs both listeners on the main thread,
        // which is why they can touch views directly.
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
                            // The body must be a JSON array of objects that each hold a string
                            // "photo", or a JSONException goes to the toast and no grid is built.
                            // For three entries, arrimg gets length 3, and "a%20b.jpg" decodes to
                            // "a b.jpg".
                            JSONArray photos = new JSONArray(response);
                            final String[] arrimg = new String[photos.length()];
                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject entry = photos.getJSONObject(i);
                                arrimg[i] = URLDecoder.decode(entry.getString("photo"), "UTF-8");
                            }
                            RecyclerView gridView = v.findViewById(R.id.flower_grid);
                            // The grid has two columns.
                            recyclerLayoutManager = new GridLayoutManager(getActivity(), 2);
                            gridView_adapter = new RecyclerViewAdapter(getActivity(), arrimg);
                            gridView.setItemViewCacheSize(25);
                            gridView.setDrawingCacheEnabled(true);
                            gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            gridView.setLayoutManager(recyclerLayoutManager);
                            gridView.setAdapter(gridView_adapter);

                            gridView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), gridView, new RecyclerItemClickListener.RecyclerTouchListener() {
                                @Override
                                public void onClickItem(View v, int position) {
                                    // Here v is the tapped cell, not the root view. FlowerView
                                    // receives every address plus the index, so tapping the second
                                    // cell sends position 1.
                                    Intent intent = new Intent(getActivity(), FlowerView.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("string-array", arrimg);
                                    startActivity(intent);
                                    // The viewer is started first, and the interstitial, if it is
                                    // ready, then appears over it.
                                    displayInterstitial();
                                }

                                @Override
                                public void onLongClickItem(View v, int position) {

                                }
                            }));
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support UTF-8, so this branch is not
                            // expected to run.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server failure the dialog closes and the error's string
                        // form is toasted, leaving the grid unset.
                        progress.dismiss();
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                    }
                });
        // The tag is what lets cancelAll(this) in onDestroyView find this request.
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
        // The adapter is still null if no successful response arrived before the view was
        // destroyed.
        if (gridView_adapter != null) {
            gridView_adapter.stop();
        }
    }
}
