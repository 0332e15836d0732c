package com.tallazo.android.sleep.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lists every drawable whose name starts with "background_", with its thumbnail and a display
 * name. They are found by reflection on R.drawable when the adapter is built.
 */
public class BackgroundImagesListViewAdapter extends BaseAdapter {

    private static final String BACKGROUND_IMAGE_PREFIX = "background_";

    private class ResourceNameValuePair {

        public ResourceNameValuePair(int resourceId, int thumbnailResourceId,
                String canonicalName) {
            super();
            this.resourceId = resourceId;
            this.canonicalName = canonicalName;
            this.thumbnailResourceId = thumbnailResourceId;
        }

        private int resourceId;

        private int thumbnailResourceId;

        private String canonicalName;

        public int getResourceId() {
            return resourceId;
        }

        public int getThumbnailResourceId() {
            return thumbnailResourceId;
        }

        public String getCanonicalName() {
            return canonicalName;
        }

    }

    private LayoutInflater layoutInflater;

    private List<ResourceNameValuePair> backgroundResources;

    public BackgroundImagesListViewAdapter(Context context) {
        super();
        layoutInflater = (LayoutInflater) context.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundResources = new ArrayList<ResourceNameValuePair>();
        /*
         * This section needs some explanation.
         * 
         * 1. We look up the fields in the R (our generated Resource class)
         * 
         * 2. Then we loop over those fields
         * 
         * 3. For every field in the R class that starts with our prefix :
         * BACKGROUND_IMAGE_PREFIX
         * == we know this is one of our background images, so we translate
         * it
         * into a real resource id, we create the name of the thumbnail to
         * look for in the R class
         * (using our naming convention), translate the thumbnail field name
         * (generated in the R class)
         * into a real thumbnail resource id, and store thumbnail resource id
         * as well as the real
         * resource id. We also create a "CanonicalName" for this resource
         * id, by taking out the prefix,
         * splitting the field name on "_" characters, upper casing each
         * word, and appending each
         * followed by a space. So background_mountains becomes "Mountains ". Finally
         * we store this name value pair
         * (realResourceId, humanReadableName) so that we can use the
         * realResourceId to build a list of clickable
         * background images with human readable names.
         */

        Field[] imagesFields = R.drawable.class.getFields();
        for( Field f : imagesFields ) {
            try {
                if (f.getName().startsWith(BACKGROUND_IMAGE_PREFIX)) {

                    // Thumbnails follow the convention "thumbnail_" plus the full field name, e.g.
                    // thumbnail_background_mountains.
                    String thumbnailResource = "thumbnail_" + f.getName();

                    // getIdentifier returns 0 when no resource of that name exists, so a missing
                    // thumbnail is stored as 0.
                    int resourceId = context.getResources().getIdentifier(f.getName(), "drawable",
                            "com.tallazo.android.sleep");
                    int thumbnailResourceId = context.getResources().getIdentifier(thumbnailResource,
                            "drawable", "com.tallazo.android.sleep");

                    // Returning delimiters as tokens lets underscores be dropped one by one.
                    // "background_night_sky" becomes "Night Sky " with a trailing space. A
                    // "background" token anywhere in the name is dropped too.
                    StringTokenizer st = new StringTokenizer(f.getName(), "_ ", true);
                    StringBuilder sb = new StringBuilder();
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (token.equals("background") || token.equals("_")) {
                            continue;
                        }
                        // The tokenizer never returns empty tokens, so charAt(0) cannot fail here.
                        token = String.format("%s%s", Character.toUpperCase(token.charAt(0)),
                                token.substring(1));
                        sb.append(token + " ");
                    }
                    ResourceNameValuePair pair = new ResourceNameValuePair(resourceId,
                            thumbnailResourceId, sb.toString());
                    backgroundResources.add(pair);
                }
            } catch (Exception e) {
                // A failure on one field is logged and skipped, and the remaining fields are still
                // listed.
                e.printStackTrace();
            }
        }
    }

    public int getCount() {
        return backgroundResources.size();
    }

    public Object getItem(int position) {
        return backgroundResources.get(position);
    }

    public long getItemId(int position) {
        // The item id is the full-size drawable id, so a click handler can use it directly.
        return backgroundResources.get(position).getResourceId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled row views are reused; a row is inflated only when none is given.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.background_chooser_item, parent, false);
        }

        ResourceNameValuePair pair = backgroundResources.get(position);

        ImageView thumbNail = (ImageView) view.findViewById(R.id.background_chooser_dialog_thumbnail);
        // The null checks let the row layout leave out either view.
        if (thumbNail != null) {
            thumbNail.setImageResource(pair.getThumbnailResourceId());
        }

        TextView text = (TextView) view.findViewById(R.id.background_chooser_dialog_title);
        if (text != null) {
            text.setText(pair.getCanonicalName());
        }

        return view;

    }

}
