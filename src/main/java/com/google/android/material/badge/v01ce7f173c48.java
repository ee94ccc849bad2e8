/*
 * Attaches BadgeDrawable instances to anchor views and saves and restores them. One pair of
 * methods converts a sparse array of badges to and from their saved states. Another method sizes a
 * badge to its anchor's drawing rect and then hosts it, either as the foreground of its custom
 * parent or in the anchor's overlay. iaab8547c4ed3 undoes that hosting, so it must pick the same
 * host that attaching chose. The static flag ib0a7aa4977a1_4 decides whether overlay hosting is
 * allowed.
 */
package com.google.android.material.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

public abstract class v01ce7f173c48
{
  /**
   * Builds a rect from a center and half extents, and each edge is truncated toward zero by the
   * int cast. For example, center (10, 20) with half sizes (5.5, 3) gives left 4, top 17, right
   * 15, bottom 23.
   */
  public static void md1f09375d297(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight)
  {
    rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
  }
  
  /**
   * Keeps each key and stores the badge's saved state under it. A null badge stays null, so every
   * key survives the round trip.
   */
  public static ParcelableSparseArray mf7b635ba11f4(SparseArray<BadgeDrawable> badgeDrawables)
  {
    ParcelableSparseArray badgeStates = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++)
    {
      int key = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = badgeDrawables.valueAt(i);
      badgeStates.put(key, badgeDrawable != null ? badgeDrawable.getSavedState() : null);
    }
    return badgeStates;
  }
  
  /**
   * Reverses mf7b635ba11f4: each stored value is cast to BadgeState.State and rebuilt into a
   * drawable under the same key, and null entries stay null.
   */
  public static SparseArray<BadgeDrawable> v01ce7f173c48(Context context, ParcelableSparseArray badgeStates)
  {
    SparseArray<BadgeDrawable> badgeDrawables = new SparseArray<>(badgeStates.size());
    for (int i = 0; i < badgeStates.size(); i++)
    {
      int key = badgeStates.keyAt(i);
      BadgeState.State state = (BadgeState.State) badgeStates.valueAt(i);
      badgeDrawables.put(key, state != null ? BadgeDrawable.createFromSavedState(context, state) : null);
    }
    return badgeDrawables;
  }
  
  /**
   * The badge bounds start as the anchor's full drawing rect, and updateBadgeCoordinates then
   * refines its position against the anchor and the optional custom parent.
   */
  public static void vc5df38cacb51(BadgeDrawable badgeDrawable, View anchor, FrameLayout customBadgeParent)
  {
    Rect bounds = new Rect();
    anchor.getDrawingRect(bounds);
    badgeDrawable.setBounds(bounds);
    badgeDrawable.updateBadgeCoordinates(anchor, customBadgeParent);
  }
  
  /**
   * Positioning runs first so the badge has bounds before it becomes visible in either host.
   */
  public static void ib0a7aa4977a1(BadgeDrawable badgeDrawable, View anchor, FrameLayout customBadgeParent)
  {
    vc5df38cacb51(badgeDrawable, anchor, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null)
    {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    }
    else
    {
      // With the flag set, a badge that has no custom parent is rejected rather than placed in the
      // overlay.
      if (ib0a7aa4977a1_4)
      {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }
      anchor.getOverlay().add(badgeDrawable);
    }
  }
  
  public static void iaab8547c4ed3(BadgeDrawable badgeDrawable, View anchor)
  {
    if (badgeDrawable == null)
    {
      return;
    }
    // This mirrors the attach choice: with no custom parent and overlay hosting allowed, the badge
    // came from the overlay, so it is removed there. Otherwise the custom parent's foreground is
    // cleared.
    if (!ib0a7aa4977a1_4 && badgeDrawable.getCustomBadgeParent() == null)
    {
      anchor.getOverlay().remove(badgeDrawable);
    }
    else
    {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    }
  }
  
  // When set, badges must be hosted by a custom parent instead of the view overlay.
  public static final boolean ib0a7aa4977a1_4;
  
  static
  {
    // The flag is fixed at false, so attaching falls back to the anchor overlay whenever no custom
    // parent is set.
    ib0a7aa4977a1_4 = false;
  }
}
