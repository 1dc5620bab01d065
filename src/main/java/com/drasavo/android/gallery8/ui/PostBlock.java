/*
 * A post row view that inflates a layout into itself and, on bind, fills it from the stored
 * CardModel: author name, message, relative time, an avatar from a URL built from the author's id,
 * a photo count and like state. setPost must come before bind, which needs a non-null model and
 * post; updateLikes can also be called alone to refresh the like count and icon.
 */
package com.drasavo.android.gallery8.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.ellevan.media.ImageLoader8;
import com.ellevan.model.CardModel;
import com.ellevan.util.Encoder8;
import com.drasavo.android.gallery8.R;

public class PostBlock extends LinearLayout {

    // optional 
    protected int layoutResId = R.layout.post_block_layout;
    
    protected View rootView;

    protected CardModel model;

    public PostBlock(final Context context) {
        super(context);
        inflateLayout(null, 0);
    }

    public PostBlock(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0);
    }

    public PostBlock(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(attrs, defStyle);
    }
    
    private void inflateLayout(final AttributeSet attrs, final int defStyle) {
        // Load attributes
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.PostBlock, defStyle, defStyle);

        try {
            layoutResId = a.getResourceId(
                    R.styleable.PostBlock_PostBlock_layout_resourceID, layoutResId);
        } finally {
            a.recycle();
        }
        
        final String infService = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        
        rootView = li.inflate(layoutResId, this, true);
    }
    
    public void setPost(final CardModel post) {
        model = post;
    }
    
    /**
     * Does nothing before setPost; the layout must contain favor_icon and favor_count. A null
     * liker list shows 0, and the icon is pink only when likeFeedback is set.
     */
    public final void updateLikes() {
        if (model != null) {
            final ImageView favorIcon = (ImageView) rootView.findViewById(R.id.favor_icon);
            final TextView favorCount = (TextView) rootView.findViewById(R.id.favor_count);
            
            if (model.liker == null) {
                favorCount.setText("0");
            }
            else {
                favorCount.setText(String.valueOf(model.liker.size()));
            }
            
            if (model.likeFeedback != null) {
                favorIcon.setImageResource(R.drawable.ic_favorite_pink);
            }
            else {
                favorIcon.setImageResource(R.drawable.ic_favorite_gray);
            }
        }
    }

    public final void bind() {
        final TextView txtAuthorName = (TextView) rootView.findViewById(R.id.post_block_author_name);
        final TextView txtMessage = (TextView) rootView.findViewById(R.id.post_block_message);
        final RelativeTimeTextView txtPublishedAt = (RelativeTimeTextView) rootView.findViewById(R.id.post_block_published_at);
        final ImageView imgPhoto = (ImageView) rootView.findViewById(R.id.post_photo_avatar);
        final ImageView photoCountIcon = (ImageView) rootView.findViewById(R.id.photo_count_icon);
        final TextView photoCountView = (TextView) rootView.findViewById(R.id.photo_count);
        
        if (txtAuthorName != null) {
            txtAuthorName.setText(model.post.getParseUser("user").getString("displayName"));
        }
        
        final String message = model.post.getString("message");

        // A null or empty message shows "..." instead.
        if (txtMessage != null) {
            if (!TextUtils.isEmpty(message)) {
                txtMessage.setText(message);
            }
            else {
                txtMessage.setText("...");
            }
        }
        
        if (txtPublishedAt != null) {
            txtPublishedAt.setReferenceTime(model.date.getTime());
        }

        // Joins the configured graph.url setting with the author's facebookId and a fixed 400 by
        // 400 size; for id 123 the part after the base is 123/picture?width=400&height=400.
        final String photoUrl = String.format(
                Encoder8.setting("graph.url") + "%s/picture?width=400&height=400",
                model.post.getParseUser("user").getString("facebookId"));

        // The format always adds fixed text, so the URL is never empty and only the view's
        // presence decides whether it loads.
        if (imgPhoto != null && !TextUtils.isEmpty(photoUrl)) {
            ImageLoader8.getInstance().displayImageWithOptions(photoUrl, imgPhoto);
        }
        
        // Count and icon appear only for more than one photo, so 3 shows "3"; with one photo both
        // keep the visibility they already had. The icon is assumed present whenever the count
        // view is.
        if (photoCountView != null && model.post.getList("posts") != null) {
            final int photoCount = model.post.getList("posts").size();
            
            if (photoCount > 1) {
                photoCountView.setText(String.valueOf(photoCount));
                photoCountView.setVisibility(View.VISIBLE);
                photoCountIcon.setVisibility(View.VISIBLE);
            }
        }

        // Like state is refreshed last, through the same path used when likes change.
        updateLikes();
    }
}
