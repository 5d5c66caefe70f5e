/*
 * Adapter that shows a list of tag names as chips and reports taps on them by name. The
 * constructor's flag picks one of two layouts, and the closeable one adds a close button whose
 * taps go to the TagsClose listener. Callbacks receive the tag's name, not its position or object.
 * addItem changes the same list that was given to the constructor or to changeItems, and both of
 * them refresh the whole list.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.TagsData;

import java.util.ArrayList;

public class TagsClass extends RecyclerView.Adapter<TagsClass.TagsViewHolder> {
    
    Activity activity;
    ArrayList<TagsData> tags;
    public TagsResponse clickCallBack;
    public TagsClose closeCallBack;
    /**
     * Fixed at construction. It picks the layout and decides whether holders look up and wire the
     * close button.
     */
    boolean closeableTags=false;
    
    
    @NonNull
    @Override
    public TagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored here; the layout depends only on closeableTags.
        if(!closeableTags){
            view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.tags_item, parent, false);
        }else {
            view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.tags_item_closeable, parent, false);
        }
        return new TagsViewHolder(view,closeableTags);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsViewHolder holder, int position) {
        holder.getTextView().setText(tags.get(position).getTagName());
        // Selected tags get the accent tint and white text. Unselected tags get back the layout's
        // colours: no tint and black text.
        if(tags.get(position).isSelected()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.getTextView().setBackgroundTintList(ContextCompat.getColorStateList(activity,R.color.colorAccent));
            }
            holder.getTextView().setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.getTextView().setBackgroundTintList(null);
            }
            holder.getTextView().setTextColor(ContextCompat.getColor(activity,android.R.color.black));
        }
        holder.getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tag name only when a click callback was given, so with a null callback
                // taps do nothing.
                if(clickCallBack!=null)clickCallBack.onTagClick(tags.get(position).getTagName());
            }
        });

        // Only the closeable layout has the button; with the plain layout getImageButton returns
        // null.
        if(closeableTags){
            holder.getImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(closeCallBack!=null)closeCallBack.onTagClose(tags.get(position).getTagName());
                }
            });
        }
        
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView reuses a holder only for the
        // same position, never across tags.
        return position;
    }

    /**
     * Tags made with this constructor are not closeable. The close listener is set separately
     * through setOnTagCloseListener.
     */
    public TagsClass(TagsResponse clickCallBack, Activity activity, ArrayList<TagsData> tags){
        this.activity=activity;
        this.tags=tags;
        this.clickCallBack=clickCallBack;
    }
    public TagsClass(TagsResponse clickCallBack, Activity activity, ArrayList<TagsData> tags, boolean closeableTags){
        this.activity=activity;
        this.tags=tags;
        this.clickCallBack=clickCallBack;
        this.closeableTags=closeableTags;
    }
    
    /**
     * Appends to the stored list itself, which is the caller's list, so the caller sees the new
     * tag too. notifyDataSetChanged rebinds every row.
     */
    public void addItem(TagsData tag){
        tags.add(tag);
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the given list reference without copying it, then rebinds every row.
     */
    public void changeItems(ArrayList<TagsData> tagsData){
        this.tags=tagsData;
        notifyDataSetChanged();
    }
    
    public void setOnTagCloseListener(TagsClose closeListener){
        this.closeCallBack=closeListener;
    }


    class TagsViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageButton imageButton;
        

        /**
         * imageButton stays null unless the closeable layout was inflated.
         */
        public TagsViewHolder(@NonNull View itemView,boolean closeableTags) {
            super(itemView);
            textView=itemView.findViewById(R.id.TagView);
            if(closeableTags){
                imageButton=itemView.findViewById(R.id.TagsClose);
            }
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageButton getImageButton() {
            return imageButton;
        }
    }


    public interface TagsResponse{
        void onTagClick(String tag);
    }
    public interface TagsClose{
        void onTagClose(String tag);
    }
}
