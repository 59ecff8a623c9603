/*
 * Wraps a RecyclerView adapter so that an optional banner AdView sits as one extra row after the
 * wrapped rows. Positions below the wrapped count go to the wrapped adapter unchanged, and the
 * position equal to that count is the banner. setAdapter registers an observer so that full-list
 * changes in the wrapped adapter reach the outer adapter. The AdView is created and loaded once in
 * the constructor, so destroy must be called when the wrapper is dropped.
 */
package com.quamelio.adslibrary.ads.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quamelio.adslibrary.ads.AdUtils;

import app.resources.ResString;

/**
 * Shows every row of the wrapped adapter and, when the network was available at construction, one
 * banner row after them. The RecyclerView gets getAdapter(), not the wrapped adapter.
 */
public class AdsAdapterWrapper {
    /**
     * The wrapped adapter must not use -1 as a view type, or onCreateViewHolder would give its
     * rows a banner holder.
     */
    private static final int AD_VIEW_TYPE = -1;

    private final WrapperAdapter wrapperAdapter = new WrapperAdapter();
    /**
     * The wrapped adapter's notifyDataSetChanged redraws the whole list.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        // Only full changes are passed on; range notifications such as notifyItemChanged from the
        // wrapped adapter are not forwarded.
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }
    };
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Null when offline, so no banner row is shown.
     */
    private AdView adView;

    public AdsAdapterWrapper(Context context) {
        if (AdUtils.isNetworkAvailable(context)) {
            adView = new AdView(context);
            adView.setAdUnitId(context.getString(ResString.bannerAdUnitId));
            adView.setAdSize(AdUtils.createAdSize(context));
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
        // The observer is registered before the refresh, so later full changes are also forwarded.
        adapter.registerAdapterDataObserver(observer);
        wrapperAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return wrapperAdapter;
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int getRowCount() {
            return adapter != null ? adapter.getItemCount() : 0;
        }

        @Override
        public int getItemCount() {
            // Example: 5 wrapped rows with a banner give 6 items, with the banner at position 5.
            return adView != null ? getRowCount() + 1 : getRowCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < getRowCount() ? adapter.getItemViewType(position) : AD_VIEW_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != AD_VIEW_TYPE) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // An empty container is made here; the AdView itself is only added when the row is
            // bound.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }

        /**
         * The one AdView moves into whichever banner row is bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With no AdView the count equals the wrapped count, so the banner branch below is
            // only reached when adView is set.
            if (position < getRowCount()) {
                adapter.onBindViewHolder(holder, position);
                return;
            }
            FrameLayout container = (FrameLayout) holder.itemView;
            ViewParent parent = adView.getParent();
            // A view can have only one parent, so it is removed from its old container before
            // being added; rebinding the same container adds nothing.
            if (parent != container) {
                if (parent != null) {
                    ((ViewGroup) parent).removeView(adView);
                }
                container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
