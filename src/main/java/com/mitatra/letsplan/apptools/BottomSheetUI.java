/*
 * Shows a BottomSheetDialog from either a layout resource or an existing view, with a transparent,
 * round-topped container and a chosen peek height. It returns a BottomSheetElements holder so the
 * caller can dismiss the dialog and find views in the sheet. The four overloads share the same
 * steps and differ only in where the view comes from and whether the peek height is fixed at 500dp
 * or passed in. The dialog is already showing when the holder is returned.
 */
package com.mitatra.letsplan.apptools;

import android.app.Activity;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;

public class BottomSheetUI {
    /**
     * Supplies the dialog's context, the layout inflater, and the resources used for colours,
     * drawables and display metrics.
     */
    Activity activity;

    public BottomSheetUI(Activity activity){
        this.activity = activity;
    }

    /**
     * Inflates with a null root, so the layout's own root layout parameters are not applied. After
     * setContentView, sheetView.getParent() is the dialog's sheet container, and every later step
     * styles that container rather than the content.
     */
    public BottomSheetElements startBottomSheet(int layoutResID) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        View sheetView = activity.getLayoutInflater().inflate(layoutResID, null);
        bottomSheetDialog.setContentView(sheetView);
        ((View) sheetView.getParent()).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices keep the
        // transparent colour.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            ((View) sheetView.getParent()).setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corners_top));
        // Converts 500dp to pixels for the current screen; at density 2.0 the peek height is 1000
        // px.
        BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, activity.getResources().getDisplayMetrics()));

        bottomSheetDialog.show();

        BottomSheetElements bottomSheetElements = new BottomSheetElements();
        bottomSheetElements.setBottomSheetDialog(bottomSheetDialog);
        bottomSheetElements.setParentView(sheetView);

        return bottomSheetElements;
    }

    /**
     * Same as the single-argument layout version, but the peek height is given in dp.
     */
    public BottomSheetElements startBottomSheet(int layoutResID, int peek) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        View sheetView = activity.getLayoutInflater().inflate(layoutResID, null);
        bottomSheetDialog.setContentView(sheetView);
        ((View) sheetView.getParent()).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            ((View) sheetView.getParent()).setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corners_top));
        BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, peek, activity.getResources().getDisplayMetrics()));

        bottomSheetDialog.show();

        BottomSheetElements bottomSheetElements = new BottomSheetElements();
        bottomSheetElements.setBottomSheetDialog(bottomSheetDialog);
        bottomSheetElements.setParentView(sheetView);

        return bottomSheetElements;
    }

    /**
     * Reuses a view that may already be attached elsewhere. It is removed from its old parent
     * first, because a view with a parent cannot be added again and setContentView would throw.
     */
    public BottomSheetElements startBottomSheet(View sheetView) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        if(sheetView.getParent() != null){
            ((ViewGroup)sheetView.getParent()).removeView(sheetView);
        }
        bottomSheetDialog.setContentView(sheetView);
        ((View) sheetView.getParent()).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            ((View) sheetView.getParent()).setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corners_top));

        BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, activity.getResources().getDisplayMetrics()));

        bottomSheetDialog.show();

        BottomSheetElements bottomSheetElements = new BottomSheetElements();
        bottomSheetElements.setBottomSheetDialog(bottomSheetDialog);
        bottomSheetElements.setParentView(sheetView);

        return bottomSheetElements;
    }

    /**
     * Same as the single-argument view version, but the peek height is given in dp.
     */
    public BottomSheetElements startBottomSheet(View sheetView, int peek) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        if(sheetView.getParent() != null){
            ((ViewGroup)sheetView.getParent()).removeView(sheetView);
        }
        bottomSheetDialog.setContentView(sheetView);
        ((View) sheetView.getParent()).setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            ((View) sheetView.getParent()).setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corners_top));
        BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, peek, activity.getResources().getDisplayMetrics()));

        bottomSheetDialog.show();

        BottomSheetElements bottomSheetElements = new BottomSheetElements();
        bottomSheetElements.setBottomSheetDialog(bottomSheetDialog);
        bottomSheetElements.setParentView(sheetView);

        return bottomSheetElements;
    }

    /**
     * Holder for one shown sheet. getParentView returns the content view passed in or inflated,
     * not the sheet container.
     */
    public class BottomSheetElements{
        BottomSheetDialog bottomSheetDialog;
        View parentView;

        public void setBottomSheetDialog(BottomSheetDialog bottomSheetDialog){
            this.bottomSheetDialog = bottomSheetDialog;
        }

        public void setParentView(View parentView){
            this.parentView = parentView;
        }

        public BottomSheetDialog getBottomSheetDialog(){
            return bottomSheetDialog;
        }

        public View getParentView(){
            return parentView;
        }
    }
}
