// Stand-in for cardslib's CardHeader (a fork): a title, an optional custom
// layout, an expand button and a popup menu whose listener can prepare the menu and take its clicks.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardHeader extends BaseCard {

  public interface OnClickCardHeaderPopupMenuListener {
    /** A menu item was clicked. */
    void onMenuItemClick(BaseCard card, MenuItem item);

    /** The menu is about to show. */
    void onPreparePopupMenu(BaseCard card, PopupMenu menu);
  }

  public static class SimpleOnClickCardHeaderPopupMenuListener implements OnClickCardHeaderPopupMenuListener {
    @Override
    public void onMenuItemClick(BaseCard card, MenuItem item) {
    }

    @Override
    public void onPreparePopupMenu(BaseCard card, PopupMenu menu) {
    }
  }

  /** The title. */
  public String title;
  /** Custom layout (0: a title line). Its title goes into @android:id/title, or into the root if that is a TextView. */
  public final int innerLayout;
  public boolean shown = true;
  public boolean expandButton;
  public int menuRes;
  public OnClickCardHeaderPopupMenuListener menuListener;

  public CardHeader(Context context) {
    this(context, 0);
  }

  public CardHeader(Context context, int innerLayout) {
    super(context);
    this.innerLayout = innerLayout;
  }

  /** Shows the button that opens and closes the card's expand part. */
  public void showExpandButton() {
    expandButton = true;
  }

  /** Shows or hides the header. */
  public void setShown(boolean shown) {
    this.shown = shown;
  }

  /** Sets the popup menu shown by the overflow button. */
  public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
    this.menuRes = menuRes;
    menuListener = listener;
  }
}
