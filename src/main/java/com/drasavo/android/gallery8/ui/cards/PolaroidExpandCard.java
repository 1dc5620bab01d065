/*
 * The expand area of a PolaroidCard, inflated from card_polaroid_inner_expand. Each time its views
 * are set up, it clears the comment list, fills it with two fixed sample comments and then shows
 * it.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.CommentBlock;
import com.drasavo.android.gallery8.ui.CommentList;

import it.gmariotti.cardslib.library.internal.CardExpand;

import java.util.Date;

public class PolaroidExpandCard extends CardExpand {

  public PolaroidExpandCard(Context context) {
    super(context, R.layout.card_polaroid_inner_expand);
  }

  @Override
  public final void setupInnerViewElements(View view) {

    // Nothing is set up for a null view.
    if (view != null) {
      // Used to inflate each comment block below.
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      /******* Comment test data *******/
      CommentList list = (CommentList) view.findViewById(R.id.card_comments_block_comment_list);
      // Cleared first so repeated calls do not add duplicate comments.
      list.clearComments();

      // Inflated with no parent; the list receives it through addComment.
      CommentBlock comment1 = (CommentBlock) inflater.inflate(R.layout.comment_block, null);
      comment1.setAuthorName("Sample Author");
      comment1.setPublishedAt(new Date(113, 9, 13));
      comment1.setMessage("Hello World !");
      list.addComment(comment1);

      CommentBlock comment2 = (CommentBlock) inflater.inflate(R.layout.comment_block, null);
      comment2.setAuthorName("Sample Author");
      comment2.setPublishedAt(new Date(113, 9, 13));
      comment2.setMessage("Hello World !");
      list.addComment(comment2);

      list.showComments();

    }

  }

}
