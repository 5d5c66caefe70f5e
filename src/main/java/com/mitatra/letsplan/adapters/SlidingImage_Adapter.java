/*
 * Pages through a list of image URLs, loading each page's image with Glide. The four-argument
 * constructor picks a mode from type. With 1, a home pager puts a categories view on page 0 and
 * opens ProfileActivity with the matching id when any other image is tapped. With 2, an image
 * viewer uses the touch layout and does nothing on tap. Any other type, or the two-argument
 * constructor, gives pages that open MediaView at the tapped position. instantiateItem adds each
 * page's view to the container and returns that view as the page key, which isViewFromObject and
 * destroyItem depend on.
 */
package com.mitatra.letsplan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitatra.letsplan.MediaView;
import com.mitatra.letsplan.ProfileActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.frags.CategoriesButtons_Frag;

import java.util.ArrayList;

public class SlidingImage_Adapter extends PagerAdapter {

    /**
     * Ids are matched to URLs by index. The two-argument constructor leaves IMAGES_IDS null.
     */
    private ArrayList<String> IMAGES, IMAGES_IDS;
    private LayoutInflater inflater;
    private Context context;
    private boolean isHomePager = false, isImageViewer = false;
    private Activity activity;

    public SlidingImage_Adapter(Activity activity, ArrayList<String> imagesArray) {
        // The application context serves the inflater and Glide, while the Activity is kept for
        // starting screens.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.IMAGES = imagesArray;
        inflater = LayoutInflater.from(context);
    }

    public SlidingImage_Adapter(Activity activity, ArrayList<String> imagesArray, ArrayList<String> IMAGES_IDS, int type) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        if (type == 1)
            isHomePager = true;
        else if (type == 2)
            isImageViewer = true;
        this.IMAGES = imagesArray;
        this.IMAGES_IDS = IMAGES_IDS;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per URL. In home-pager mode page 0 shows the categories view, so the first URL
        // is never loaded.
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout;
        ImageView imageView;

        if (isHomePager && position == 0) {
            // The categories view is returned as the key for page 0, so destroyItem removes it
            // like any image page.
            CategoriesButtons_Frag categoriesButtons_frag = new CategoriesButtons_Frag(context, activity, view);
            View catView = categoriesButtons_frag.CategoriesView();
            view.addView(catView, 0);
            return catView;
        } else if (isHomePager) {

            imageLayout = inflater.inflate(R.layout.sliding_image, view, false);
            imageView = (ImageView) imageLayout
                    .findViewById(R.id.image_slidable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the id at the same position as the image, so IMAGES_IDS must be at
                    // least as long as IMAGES in this mode.
                    activity.startActivity(new Intent(activity, ProfileActivity.class)
                            .putExtra("PID", IMAGES_IDS.get(position)));
                }
            });
        } else if (isImageViewer) {
            imageLayout = inflater.inflate(R.layout.sliding_image_touch_view, view, false);
            imageView = (ImageView) imageLayout
                    .findViewById(R.id.image_slidable);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else {

            imageLayout = inflater.inflate(R.layout.sliding_image, view, false);
            imageView = (ImageView) imageLayout
                    .findViewById(R.id.image_slidable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle IMG_DATA = new Bundle();
                    // IMAGES_ID is null when the adapter came from the two-argument constructor.
                    IMG_DATA.putStringArrayList("IMAGES", IMAGES);
                    IMG_DATA.putStringArrayList("IMAGES_ID", IMAGES_IDS);
                    // Passes the tapped index, for example 2 for the third image, so MediaView can
                    // start at that page.
                    IMG_DATA.putInt("IMAGE_POS", position);
                    Intent intent = new Intent(activity, MediaView.class);
                    intent.putExtras(IMG_DATA);
                    activity.startActivity(intent);
                }
            });
        }


        // Every image page is loaded with the options from ReqOptionsGlide.RECT.
        Glide.with(context).load(IMAGES.get(position)).
                apply(new ReqOptionsGlide(ReqOptionsGlide.RECT).getReqOptions()).into(imageView);
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares with equals.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * No state is kept: restoreState ignores its input and saveState returns null, so pages are
     * rebuilt from the lists.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
