package com.mitatra.letsplan.uicomponents;

import android.app.Activity;
import android.view.View;

import com.mitatra.letsplan.R;

/**
 * Makes an expandable holder fold and unfold. The holder view (e.g. R.id.MoreExpandableHolder)
 * must contain two children:
 * - R.id.ExpandableHeader: any view; a tap on it shows or hides the content.
 * - R.id.ExpandableContent: the view that is shown or hidden.
 * The content's visibility in the layout is its starting state (gone = folded). The ids are
 * looked up inside the holder, so several holders in one screen can use the same ids.
 */
public class ExpandableClass {

    Activity activity;
    private View holder, header, content;

    public ExpandableClass(View holder, Activity activity) {
        this.activity = activity;
        this.holder = holder;
        header = holder.findViewById(R.id.ExpandableHeader);
        content = holder.findViewById(R.id.ExpandableContent);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!isExpanded());
            }
        });
    }

    private boolean isExpanded() {
        return content.getVisibility() == View.VISIBLE;
    }

    private void setExpanded(boolean expanded) {
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
