/*
 * Binds a fixed array of photo URLs to grid cells. Each cell is inflated from grid_item, and its
 * grid_image view is kept in a ViewHolder. The adapter owns a Volley queue made in its
 * constructor. onBindViewHolder hands that queue to the static loadPhoto, and FlowerView calls the
 * same method with its own queue. Nothing here stops the queue except stop, so its threads run
 * until a caller calls it.
 */
package com.syratec.mxwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * The cells of a tab's grid: one ImageView for each photo URL, loaded with Volley.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private final String[] photos;
    private final RequestQueue requestQueue;

    public RecyclerViewAdapter(Context context, String[] photos) {
        this.photos = photos;
        // Each adapter starts its own queue, which means each grid has its own set of dispatcher
        // threads.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This runs again whenever a recycled holder gets a new position, and the tag check in
        // loadPhoto keeps the older request from landing on it.
        loadPhoto(requestQueue, photos[position], holder.image);
    }

    @Override
    public int getItemCount() {
        return photos.length;
    }

    /** Ends the threads that load this grid's photos. */
    void stop() {
        requestQueue.stop();
    }

    /**
     * Shows the photo at url in view once it has loaded. The view's tag keeps the URL it shows, so a
     * late answer for a URL that a recycled view no longer shows is dropped.
     */
    static void loadPhoto(RequestQueue requestQueue, final String url, final ImageView view) {
        // The tag must be set before the request is queued so that onResponse compares against the
        // newest URL for this view.
        view.setTag(url);
        // Clearing the image means a recycled cell never shows its previous photo while loading.
        // The tests also treat a null drawable as not yet loaded.
        view.setImageDrawable(null);
        // Volley delivers onResponse on the main thread. With both size limits 0 it decodes the
        // full image, so the scale type does not change the result. RGB_565 stores 2 bytes a pixel
        // with no alpha. With no error listener, a failed load leaves the view empty.
        requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }

    /**
     * Keeps the cell's ImageView so that binding does not search the view tree each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
        }
    }
}
