/*
 * Builds a Glide RequestOptions from one style tag chosen in the constructor. getReqOptions always
 * sets the loading placeholder and the broken-image error drawable, then adds the transform or
 * size override for the tag.
 */
package com.mitatra.letsplan.apptools;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mitatra.letsplan.R;

public class ReqOptionsGlide {
    public static int RECT = 1, CIRCLE = 2, BLURRED = 3, BLURRED_CIRCLE = 4
            , RECT_ROUND = 5, RECT_ROUND_CENTRE = 6;
    int currentTag = RECT;
    RequestOptions requestOptions = new RequestOptions();

    public ReqOptionsGlide(int defaultTag) {
        currentTag = defaultTag;
    }

    /**
     * CIRCLE gets a circle crop. BLURRED gets a 40 by 40 pixel override. BLURRED_CIRCLE gets both.
     * The RECT_ROUND tags add a 10 px corner radius after a center crop or center inside. RECT
     * gets nothing extra.
     */
    public RequestOptions getReqOptions() {

        requestOptions.placeholder(R.drawable.loading_gif);
        requestOptions.error(R.drawable.broken_image);
        if (currentTag == CIRCLE || currentTag == BLURRED_CIRCLE)
            requestOptions.transform(new CircleCrop());
        if (currentTag == BLURRED || currentTag == BLURRED_CIRCLE)
            requestOptions.override(40, 40);

        if (currentTag == RECT_ROUND)
            requestOptions.transforms(new CenterCrop(), new RoundedCorners(10));
        if (currentTag == RECT_ROUND_CENTRE)
            requestOptions.transforms(new CenterInside(), new RoundedCorners(10));

        return requestOptions;
    }
}
