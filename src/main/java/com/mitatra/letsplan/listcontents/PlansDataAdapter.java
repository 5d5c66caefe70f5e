/*
 * Adapter that shows PlanData rows, each in a SmallListOfferHolder inflated from plan_item. Each
 * bind gives the holder a DeleteListener that removes that plan from the backing list and redraws.
 * getItemViewType returns the position, so every row has its own view type and a holder is reused
 * only at the same position.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.PlanData;

import java.util.ArrayList;

public class PlansDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list object, held by reference, so removals here also change it for the
     * caller.
     */
    private ArrayList<PlanData> planList;
    Activity activity;

    public PlansDataAdapter(ArrayList<PlanData> planList, Activity activity) {
        this.activity = activity;
        this.planList = planList;
    }

    /**
     * Swaps in a new list reference without sending a notification, so the rows change only after
     * the caller triggers a notify.
     */
    public void addList(ArrayList<PlanData> list) {
        planList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.plan_item, parent, false);
        return new SmallListOfferHolder(itemView, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmallListOfferHolder) {
            SmallListOfferHolder smallListOfferHolder = (SmallListOfferHolder) holder;
            smallListOfferHolder.BindData(planList.get(position));
            // removeAt is given the PlanData object passed back, not the bind position, so it
            // still finds the right entry after earlier rows have been removed.
            smallListOfferHolder.setDeleteListener(new SmallListOfferHolder.DeleteListener() {
                @Override
                public void onDelete(PlanData planData) {
                    removeAt(planData);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    /**
     * List.remove(Object) drops the first element equal to planData, or nothing if it is absent;
     * the whole list is redrawn in either case.
     */
    public void removeAt(Object planData) {
        planList.remove(planData);
        notifyDataSetChanged();
    }

}
