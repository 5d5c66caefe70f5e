/*
 * Adapter that lists OwnerData entries, each in a ProfileListOfferHolder inflated from
 * list_profile_item. Binding sets the holder's data and a DeleteListener that removes the entry
 * from the backing list and redraws every row. Null entries get view type 1 and the rest get type
 * 2, but onCreateViewHolder ignores the type, so both get the same layout.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.OwnerData;

import java.util.ArrayList;

public class ProfilesDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; removeAt changes it for the caller too.
     */
    private ArrayList<OwnerData> ownerList;
    Activity activity;

    public ProfilesDataAdapter(ArrayList<OwnerData> ownerList, Activity activity) {
        this.activity = activity;
        this.ownerList = ownerList;
    }

    /**
     * Replaces the reference only; rows update after the caller's next notify.
     */
    public void addList(ArrayList<OwnerData> list) {
        ownerList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.list_profile_item, parent, false);
        return new ProfileListOfferHolder(itemView, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileListOfferHolder) {
            ProfileListOfferHolder profileListOfferHolder = (ProfileListOfferHolder) holder;
            // A null entry is passed straight in; BindData's first getter throws, and its catch
            // leaves the row's views as they were.
            profileListOfferHolder.BindData(ownerList.get(position));
            profileListOfferHolder.setDeleteListener(new ProfileListOfferHolder.DeleteListener() {
                @Override
                public void onDelete(OwnerData ownerData) {
                    removeAt(ownerData);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever rows before it are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (ownerList.get(position) != null) {

            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return ownerList.size();
    }

    /**
     * Removes the first element equal to ownerData, or nothing if it is absent, and then redraws
     * all rows.
     */
    public void removeAt(Object ownerData) {
        ownerList.remove(ownerData);
        notifyDataSetChanged();
    }

}
