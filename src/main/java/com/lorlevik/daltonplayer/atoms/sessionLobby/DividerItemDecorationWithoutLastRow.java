package com.lorlevik.daltonplayer.atoms.sessionLobby;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the list divider under every row except the last, for vertical lists only.
 */
public class DividerItemDecorationWithoutLastRow extends DividerItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    private final Rect mBounds = new Rect();

    /**
     * Creates a divider item decoration that can be used with a
     * {@link RecyclerView}.
     *
     * @param context Current context, it will be used to access resources.
     */
    public DividerItemDecorationWithoutLastRow(Context context) {
        // 1 = vertical orientation
        super(context, 1);
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn without a layout manager, or when the theme supplies no listDivider
        // drawable.
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        drawVertical(c, parent);
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The save and restore undo the padding clip below, so later drawing on this canvas is
        // unaffected.
        canvas.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // The count comes from the adapter when there is one, so it can exceed the attached
        // children. For example, 10 items with 4 attached views loops up to i < 9 and stops at the
        // first null child (i = 4), skipping the child whose adapter position is that of the last
        // item (9). An empty list gives -1 and draws nothing.
        int childCount;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            childCount = parent.getChildCount();
        } else {
            childCount = adapter.getItemCount();
        }

        // No divider below the last row.
        childCount--;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (child == null) {
                break;
            }
            if (parent.getChildAdapterPosition(child) == childCount) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // The divider sits inside the bottom edge of the row and follows its translationY, so
            // it moves with animated rows.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // onDraw reads mDivider, so it must track the drawable given here.
        mDivider = drawable;
    }
}
