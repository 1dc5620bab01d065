// Stand-in for TwoWayView 1.0's ItemSelectionSupport: checked items of a RecyclerView (a tap
// toggles one in MULTIPLE mode, picks one in SINGLE mode), shown as the views' activated state.
package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

public class ItemSelectionSupport {

  public enum ChoiceMode {
    NONE, SINGLE, MULTIPLE
  }

  private final RecyclerView recyclerView;
  private final SparseBooleanArray checked = new SparseBooleanArray();
  private ChoiceMode choiceMode = ChoiceMode.NONE;

  private ItemSelectionSupport(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public static ItemSelectionSupport addTo(RecyclerView recyclerView) {
    final ItemSelectionSupport support = new ItemSelectionSupport(recyclerView);
    ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if (support.choiceMode == ChoiceMode.MULTIPLE) {
          support.setItemChecked(position, !support.checked.get(position));
        } else if (support.choiceMode == ChoiceMode.SINGLE) {
          support.checked.clear();
          support.setItemChecked(position, true);
        }
      }
    });
    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(View view) {
        support.show(view);
      }

      @Override
      public void onChildViewDetachedFromWindow(View view) {
      }
    });
    return support;
  }

  public void setChoiceMode(ChoiceMode choiceMode) {
    this.choiceMode = choiceMode;
    checked.clear();
    showAll();
  }

  public void setItemChecked(int position, boolean value) {
    if (value) {
      checked.put(position, true);
    } else {
      checked.delete(position);
    }
    showAll();
  }

  public int getCheckedItemCount() {
    return checked.size();
  }

  public long[] getCheckedItemIds() {
    long[] ids = new long[checked.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = recyclerView.getAdapter().getItemId(checked.keyAt(i));
    }
    return ids;
  }

  private void showAll() {
    for (int i = 0; i < recyclerView.getChildCount(); i++) {
      show(recyclerView.getChildAt(i));
    }
  }

  private void show(View view) {
    view.setActivated(checked.get(recyclerView.getChildAdapterPosition(view)));
  }
}
