/*
 * A comment row view that inflates a layout into itself and fills it from values set beforehand.
 * Callers set the author, message, date, avatar URL, wiki and like flags and like count, then call
 * bind, which looks up each child view and writes the stored values; the setters alone change
 * nothing on screen. A styleable attribute can swap in another layout, and bind skips any child
 * view that layout lacks.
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
import com.ellevan.model.Profile;
import com.drasavo.android.gallery8.R;

import java.util.Date;

public class CommentBlock extends LinearLayout {

    // optional 
    protected int layoutResId = R.layout.comment_block_layout;
    
    /**
     * Inflating with this as root and attachToRoot true returns this view, so lookups through
     * rootView search the inflated children.
     */
    protected View rootView;

    protected Profile profile;
    protected String authorName;
    protected String message;
    protected String photoUrl;
    protected boolean isWiki;
    protected boolean isLike;
    protected Date publishedAt;
    protected int likeCount;

    public CommentBlock(final Context context) {
        super(context);
        inflateLayout(null, 0);
    }

    public CommentBlock(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0);
    }

    public CommentBlock(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(attrs, defStyle);
    }
    
    /**
     * Runs from every constructor, so the layout exists before any setter or bind call; the
     * TypedArray is recycled in finally even if the lookup throws.
     */
    private void inflateLayout(final AttributeSet attrs, final int defStyle) {
        // Load attributes
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.CommentBlock, defStyle, defStyle);

        try {
            layoutResId = a.getResourceId(
                    R.styleable.CommentBlock_CommentBlock_layout_resourceID, layoutResId);
        } finally {
            a.recycle();
        }
        
        final String infService = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        
        rootView = li.inflate(layoutResId, this, true);
    }
    
    public void setAuthorName(String name) {
        authorName = name;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setPublishedAt(final Date date) {
        publishedAt = date;
    }

    public void setProfile(final Profile profile) {
        this.profile = profile;
    }
    

    public void setPhoto(final String url) {
        photoUrl = url;
    }
    
    public void setIsWiki(final boolean x) {
        isWiki = x;
    }
    
    public void setIsLike(final boolean x) {
        isLike = x;
    }

    public int getLikeCount() {
        return likeCount;
    }
    
    public void setLikeCount(int val) {
        likeCount = val;
    }
    
    /**
     * Unlike the setters, this acts at once, and bind keeps the visibility it sets because bind
     * changes only the icon's image.
     */
    public void setLikeIconVisibility(int visibility) {
    	ImageView iconView = (ImageView) rootView.findViewById(R.id.comment_like_icon);
    	if (iconView != null) iconView.setVisibility(visibility);
    }

    /**
     * Fills the views with the comment's data.
     */
    public final void bind() {
        // Each lookup returns null when a custom layout omits that id, and every use below is
        // guarded for that.
        final TextView txtAuthorName = (TextView) rootView.findViewById(R.id.comment_block_author_name);
        final TextView txtMessage = (TextView) rootView.findViewById(R.id.comment_block_message);
        final RelativeTimeTextView txtPublishedAt = (RelativeTimeTextView) rootView.findViewById(R.id.comment_block_published_at);
        final TextView likeCount = (TextView) rootView.findViewById(R.id.comment_like);
        final ImageView imgPhoto = (ImageView) rootView.findViewById(R.id.comment_photo_avatar);
        final ImageView iconLike = (ImageView) rootView.findViewById(R.id.comment_like_icon);
        
        if (txtAuthorName != null) {
            txtAuthorName.setText(authorName);
        }

        if (txtMessage != null) {
            txtMessage.setText(message);
            
            // Wiki comments are capped at six lines; the cap is lifted for any other comment.
            txtMessage.setMaxLines(isWiki ? 6 : Integer.MAX_VALUE);
        }
        
        // A null date leaves whatever reference time the view already had.
        if (txtPublishedAt != null && publishedAt != null) {
            txtPublishedAt.setReferenceTime(publishedAt.getTime());
        }

        // With likeCount 3 the view reads "+3"; a zero or negative count hides it entirely.
        if (likeCount != null) {
            if (this.likeCount > 0) {
                likeCount.setText("+"+this.likeCount);
                likeCount.setVisibility(View.VISIBLE);
            }
            else {
                likeCount.setVisibility(View.GONE);
            }
        }
        
        if (iconLike != null) {
            if (isLike) {
                iconLike.setImageResource(R.drawable.ic_comment_like);
            }
            else {
                iconLike.setImageResource(R.drawable.ic_comment_unlike);
            }
        }

        // Wiki comments always show the sticker; otherwise an empty or null URL leaves the image
        // view with whatever it showed before.
        if (imgPhoto != null) {
            if (isWiki) {
                imgPhoto.setImageResource(R.drawable.ic_wiki_sticker);
            } else if (!TextUtils.isEmpty(photoUrl)) {
                    ImageLoader8.getInstance().displayImageWithOptions(photoUrl, imgPhoto);
                }
        }
    }
}
