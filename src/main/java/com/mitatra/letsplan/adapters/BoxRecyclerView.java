/*
 * Shows a list of BoxRecyclerViewData items as check boxes, styled as either boxes or tabs. The
 * style comes from the VIEW_TYPE given to the constructor and applies to every row. A tap on a
 * check box passes the item bound to that row to the holder's listener, which the adapter sets on
 * every bind. That listener forwards the item to the adapter's own OnBoxClickListener if one has
 * been set. A radio-button holder with the same two styles and the same click path is also defined
 * here.
 */
package com.mitatra.letsplan.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.BoxRecyclerViewData;

import java.util.ArrayList;

public class BoxRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * TYPE_BOX and TYPE_TAB pick the styling of the whole list through the constructor's
     * VIEW_TYPE; they are not RecyclerView item view types, which getItemViewType sets to the
     * position.
     */
    public static final int TYPE_BOX = 1;
    public static final int TYPE_TAB = 2;

    ArrayList<BoxRecyclerViewData> boxTexts = new ArrayList<BoxRecyclerViewData>();
    Activity activity;
    /**
     * One style for all rows; a value other than TYPE_BOX or TYPE_TAB leaves the styling from the
     * layout untouched.
     */
    int VIEW_TYPE;

    public BoxRecyclerView(ArrayList<BoxRecyclerViewData> boxTexts, Activity activity, int VIEW_TYPE){

        // The list is kept as given, not copied, so getBoxTexts returns the caller's own list and
        // both sides see the same items.
        this.boxTexts = boxTexts;
        this.activity = activity;
        this.VIEW_TYPE = VIEW_TYPE;
    }

    /**
     * Stays null until setOnBoxClickListener is called; taps before that reach no one.
     */
    private OnBoxClickListener onBoxClickListener;

    public void setOnBoxClickListener(OnBoxClickListener onBoxClickListener) {
        this.onBoxClickListener = onBoxClickListener;
    }

    public interface OnBoxClickListener{

        void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData);
    }

    public ArrayList<BoxRecyclerViewData> getBoxTexts(){

        return boxTexts;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position is its own view type, so a holder is only reused for the same position;
        // onCreateViewHolder ignores the type anyway.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row gets a check-box holder, whatever viewType is.
        return  new BoxCheckBoxRecyclerViewHolder(
                LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.box_checkbox_item, parent, false), activity, VIEW_TYPE
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof BoxCheckBoxRecyclerViewHolder){

            BoxCheckBoxRecyclerViewHolder boxRecyclerViewHolder = (BoxCheckBoxRecyclerViewHolder) holder;

            // Set on each bind, replacing the holder's previous listener, so a holder forwards
            // only to this adapter's current listener.
            boxRecyclerViewHolder.setOnBoxClickListener(new BoxCheckBoxRecyclerViewHolder.OnBoxClickListener() {
                @Override
                public void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData) {

                    if(onBoxClickListener != null){

                        onBoxClickListener.onBoxClicked(boxRecyclerViewData);
                    }
                }
            });

            // BindData captures this position's item, and a later tap reports that item.
            boxRecyclerViewHolder.BindData(boxTexts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return boxTexts.size();
    }

    public static class BoxRadioButtonRecyclerViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        Activity activity;
        RadioButton radioButton;

        public BoxRadioButtonRecyclerViewHolder(@NonNull View itemView, Activity activity, int VIEW_TYPE) {
            super(itemView);

            this.itemView = itemView;
            this.activity = activity;

            radioButton = itemView.findViewById(R.id.RadioItem);
            // Gives the button an id of its own, so that a RadioGroup holding several checks the
            // one tapped. After this, R.id.RadioItem no longer finds it.
            radioButton.setId(View.generateViewId());

            // TYPE_BOX sets background and text color; TYPE_TAB uses the tab drawable with the
            // accent color.
            if(VIEW_TYPE == TYPE_BOX){

                radioButton.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.post_type_drawable));
                radioButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.post_type_text_color));

            }else if(VIEW_TYPE == TYPE_TAB){

                radioButton.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.post_type_tab_drawable));
                radioButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorAccent));

            }
        }

        OnRadioButtonClickListener onRadioButtonClickListener;

        public void setOnRadioButtonClickListener(OnRadioButtonClickListener onRadioButtonClickListener) {
            this.onRadioButtonClickListener = onRadioButtonClickListener;
        }

        public interface OnRadioButtonClickListener{

            void onRadioButtonClicked(BoxRecyclerViewData boxRecyclerViewData);
        }

        public View getItemView() {
            return itemView;
        }

        public void BindData(final BoxRecyclerViewData boxRecyclerViewData){

            radioButton.setText(boxRecyclerViewData.getBoxText());
            radioButton.setChecked(boxRecyclerViewData.isBoxChecked());
            // Passes the item bound at bind time; the item's checked state is not changed here.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(onRadioButtonClickListener != null){

                        onRadioButtonClickListener.onRadioButtonClicked(boxRecyclerViewData);
                    }
                }
            });
        }
    }

    public static class BoxCheckBoxRecyclerViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        Activity activity;
        CheckBox checkBox;

        public BoxCheckBoxRecyclerViewHolder(@NonNull View itemView, Activity activity, int VIEW_TYPE) {
            super(itemView);

            this.itemView = itemView;
            this.activity = activity;

            checkBox = itemView.findViewById(R.id.BoxItem);

            // Unlike TYPE_TAB, TYPE_BOX changes only the background and keeps the layout's text
            // color.
            if(VIEW_TYPE == TYPE_BOX){

                checkBox.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.post_type_drawable));

            }else if(VIEW_TYPE == TYPE_TAB){

                checkBox.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.post_type_tab_drawable));
                checkBox.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorAccent));

            }
        }

        OnBoxClickListener onBoxClickListener;

        public void setOnBoxClickListener(OnBoxClickListener onBoxClickListener) {
            this.onBoxClickListener = onBoxClickListener;
        }

        public interface OnBoxClickListener{

            void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData);
        }

        public View getItemView() {
            return itemView;
        }

        public void BindData(final BoxRecyclerViewData boxRecyclerViewData){

            checkBox.setText(boxRecyclerViewData.getBoxText());
            checkBox.setChecked(boxRecyclerViewData.isBoxChecked());
            // A disabled box receives no clicks, so its listener is not called for that item.
            checkBox.setEnabled(boxRecyclerViewData.isBoxEnabled());
            // The box toggles on screen, but isBoxChecked in the item is not updated here; keeping
            // the data in step is left to the listener.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(onBoxClickListener != null){

                        onBoxClickListener.onBoxClicked(boxRecyclerViewData);
                    }
                }
            });
        }
    }
}
