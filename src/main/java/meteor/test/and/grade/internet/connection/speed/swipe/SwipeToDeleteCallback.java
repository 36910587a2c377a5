/*
 * Lets rows of view type 0 in a RecyclerView be swiped toward the start edge to dismiss them, and
 * reports the row's position to a SwipeCallback. During the swipe it fades and slides the row,
 * fills the uncovered strip on the right with gray and draws a bin icon. The icon slides in with
 * the row until a threshold distance and then holds still. Dragging and long-press moves are
 * switched off.
 */
package meteor.test.and.grade.internet.connection.speed.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

public final class SwipeToDeleteCallback
	extends ItemTouchHelper.Callback
{
	public SwipeToDeleteCallback(final SwipeCallback callback, final Context context)
	{
		this.callback = callback;
		background = new ColorDrawable(ContextCompat.getColor(context, R.color.gray));
		deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_bin);
		// As an ARGB int, -1 is opaque white, so SRC_ATOP paints every visible pixel of the icon
		// white.
		deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
		// The margin is a tenth of the screen width; a 1080 px wide screen gives a 108 px margin
		// and a 216 px threshold.
		iconMargin = (int)(DimensionUtils.getScreenWidth() * 0.1);
		swipeThreshold = 2 * iconMargin;
	}
	
	public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction)
	{
		// The adapter position is passed on as it is, including -1 if the row no longer has a
		// position.
		callback.onItemDismissed(viewHolder.getAdapterPosition());
	}
	
	public final void onChildDraw(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive)
	{
		// Only rows of view type 0 get any drawing; for other types neither the custom drawing nor
		// the default super call runs.
		if (viewHolder.getItemViewType() == 0)
		{
			if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
			{
				final View itemView = viewHolder.itemView;
				// Alpha falls in a straight line with distance: on a 1000 px row, dX = -250 gives
				// 0.75, and a full-width swipe gives 0.
				final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
				viewHolder.itemView.setAlpha(alpha);
				viewHolder.itemView.setTranslationX(dX);
				final int offset = (int)dX;
				// dX is negative for a start swipe, so right + offset lies left of the right edge,
				// and the gray strip covers exactly the area the row has moved off.
				background.setBounds(itemView.getRight() + offset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
				background.draw(canvas);
				final int itemHeight = itemView.getBottom() - itemView.getTop();
				final int intrinsicWidth = deleteIcon.getIntrinsicWidth();
				final int intrinsicHeight = deleteIcon.getIntrinsicHeight();
				int iconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
				int iconRight = itemView.getRight() - iconMargin;
				final int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
				final int iconBottom = iconTop + intrinsicHeight;
				// Slide the icon in together with the swipe until the threshold is reached
				if (dX > -swipeThreshold)
				{
					// Before the threshold the icon is shifted right by threshold + dX. With a
					// threshold of 216, dX = -100 moves it 116 px right of its rest spot, and at
					// dX = -216 the shift reaches 0, so it stops without a jump.
					iconLeft += swipeThreshold + offset;
					iconRight += swipeThreshold + offset;
				}
				deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
				deleteIcon.draw(canvas);
				return;
			}
			// Non-swipe action states fall back to the default drawing.
			super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
	
	public final void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState)
	{
		super.onSelectedChanged(viewHolder, actionState);
	}
	
	public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder)
	{
		super.clearView(recyclerView, viewHolder);
		// The swipe lowered this row's alpha, and a recycled view would keep that value, so full
		// opacity is restored when the interaction ends.
		viewHolder.itemView.setAlpha(1.0f);
	}
	
	public final int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder)
	{
		// Returns no drag directions and only START for swipes, so swipes toward the end edge are
		// not accepted.
		return makeMovementFlags(0, ItemTouchHelper.START);
	}
	
	public final boolean isLongPressDragEnabled()
	{
		// With long press off and no drag flags, rows cannot be reordered, which is why onMove
		// always returns false.
		return false;
	}
	
	public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target)
	{
		return false;
	}
	
	public final boolean isItemViewSwipeEnabled()
	{
		return true;
	}
	
	private final SwipeCallback callback;
	private Drawable background;
	private Drawable deleteIcon;
	private int iconMargin;
	private int swipeThreshold;
}
