/*
 * Adapter for ShowsData rows, each a SmallListShowsHolder inflated from list_small_item. Every
 * bind gives the holder a DeleteListener that removes the show from the backing list by object and
 * redraws all rows.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.ShowsData;

import java.util.ArrayList;

public class ShowsDataAdapter extends RecyclerView.Adapter<SmallListShowsHolder> {

    /**
     * The caller's list, held by reference; removeAt and the caller share it.
     */
    private ArrayList<ShowsData> showList;

    Activity activity;

    public ShowsDataAdapter(ArrayList<ShowsData> showList, Activity activity) {
        this.showList = showList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SmallListShowsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.list_small_item, parent, false);
        return new SmallListShowsHolder(itemView, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull SmallListShowsHolder holder, int position) {
        holder.BindData(showList.get(position));
        // Removal goes by the ShowsData object rather than the bind position, so it finds the
        // right entry after earlier rows have been removed.
        holder.setDeleteListener(new SmallListShowsHolder.DeleteListener() {
            @Override
            public void onDelete(ShowsData showsData) {
                removeAt(showsData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    /**
     * The first element equal to showsData is removed; an absent item leaves the list unchanged
     * but still triggers a full redraw.
     */
    public void removeAt(Object showsData) {
        showList.remove(showsData);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference without notifying; the caller must notify for the rows to change.
     */
    public void addList(ArrayList<ShowsData> showsDataList) {
        showList = showsDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

}
