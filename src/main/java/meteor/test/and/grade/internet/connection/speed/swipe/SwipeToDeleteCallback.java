package meteor.test.and.grade.internet.connection.speed.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.DimensionUtils;

public final class SwipeToDeleteCallback
	extends android.support.v7.widget.a.a_2.a_3
{
	public SwipeToDeleteCallback(final SwipeCallback callback, final Context context)
	{
		this.callback = callback;
		background = new ColorDrawable(android.support.v4.content.a_2.c(context, R.color.gray));
		deleteIcon = android.support.v4.content.a_2.a(context, R.drawable.ic_bin);
		deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
		iconMargin = (int)(DimensionUtils.getScreenWidth() * 0.1);
		swipeThreshold = 2 * iconMargin;
	}
	
	public final void a(final RecyclerView.w viewHolder)
	{
		callback.onItemDismissed(viewHolder.d());
	}
	
	public final void a(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.w viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive)
	{
		if (viewHolder.f_3 == 0)
		{
			if (actionState == 1)
			{
				final View itemView = viewHolder.a;
				final float alpha = 1.0f - Math.abs(dX) / viewHolder.a.getWidth();
				viewHolder.a.setAlpha(alpha);
				viewHolder.a.setTranslationX(dX);
				final int offset = (int)dX;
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
					iconLeft += swipeThreshold + offset;
					iconRight += swipeThreshold + offset;
				}
				deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
				deleteIcon.draw(canvas);
				return;
			}
			super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
	
	public final void a(final RecyclerView.w viewHolder, final int actionState)
	{
		super.a(viewHolder, actionState);
	}
	
	public final void a(final RecyclerView recyclerView, final RecyclerView.w viewHolder)
	{
		super.a(recyclerView, viewHolder);
		viewHolder.a.setAlpha(1.0f);
	}
	
	public final int a()
	{
		return 4112;
	}
	
	public final boolean c()
	{
		return false;
	}
	
	public final boolean d()
	{
		return false;
	}
	
	public final boolean e()
	{
		return true;
	}
	
	private final SwipeCallback callback;
	private Drawable background;
	private Drawable deleteIcon;
	private int iconMargin;
	private int swipeThreshold;
}
