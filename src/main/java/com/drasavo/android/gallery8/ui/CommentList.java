/*
 * Batches the display of comment views: addComment only records a block, showComments binds each
 * recorded block and adds it as a child, and clearComments removes the children and forgets the
 * blocks. Clear before showing again, because adding a block that already has a parent throws.
 */
package com.drasavo.android.gallery8.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drasavo.android.gallery8.R;

import java.util.ArrayList;

public class CommentList extends LinearLayout {
	protected int layoutResId = R.layout.comment_block_layout;
	protected ArrayList<CommentBlock> comments = new ArrayList<CommentBlock>();

	public CommentList(final Context context) {
		super(context);
	}
	public CommentList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void addComment(CommentBlock comment) {
		comments.add(comment);
	}
	
	public final void showComments() {
		for (CommentBlock comment : comments) {
		    comment.bind();
			addView(comment);
		}
	}
	
	public final void clearComments() {
		removeAllViews();
		comments.clear();
	}
}
