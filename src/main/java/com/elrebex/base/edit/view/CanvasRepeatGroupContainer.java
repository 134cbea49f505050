/*
 * Keeps an ordered list of groups, each keyed by the identity of its FrameLayout and holding a
 * bitmap and tiling settings, and paints them in list order so later groups land on top.
 * setRepeatGroup updates an existing entry or appends a new one, and it adds or swaps the group's
 * optional overlay view as a child of this container. removeGroup drops every entry for a layout
 * along with its overlay. Touches are claimed only while a group exists, and a release within
 * touch slop reports the last group in the list as selected, or as long-clicked if it was held
 * past the long-press timeout.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws repeat-mode groups: each group's rendering tiled over the whole content, scaled, spaced
 * and turned; every other row is shifted by crisscross of a tile. A tap reports the topmost
 * group, a long press the same as a long click.
 */
public class CanvasRepeatGroupContainer extends FrameLayout {
    public interface GroupSelectListener {
        void onGroupSelected(FrameLayout groupLayout);

        void onGroupLongClick(FrameLayout groupLayout);
    }

    /**
     * One tile source: scale multiplies the bitmap size, spacing and crisscross are fractions of
     * the tile pitch, and rotate is in degrees about the view centre.
     */
    private static class RepeatGroup {
        FrameLayout groupLayout;
        Bitmap bitmap;
        View customTopView;
        float scale;
        float spacing;
        float crisscross;
        float rotate;
    }

    private final List<RepeatGroup> groups = new ArrayList<>();
    private GroupSelectListener listener = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private long downTime = 0;
    private float downX;
    private float downY;

    public CanvasRepeatGroupContainer(Context context) {
        this(context, null);
    }

    public CanvasRepeatGroupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the tiles would never be painted.
        setWillNotDraw(false);
    }

    public void setOnGroupSelectListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void setRepeatGroup(FrameLayout groupLayout, Bitmap groupBitmap, View customTopView, float scale, float spacing, float crisscross, float rotate) {
        RepeatGroup group = null;
        // Lookup is by reference, so updating an existing layout keeps its place in the draw and
        // hit order.
        for (RepeatGroup g : groups) {
            if (g.groupLayout == groupLayout) {
                group = g;
                break;
            }
        }
        if (group == null) {
            group = new RepeatGroup();
            group.groupLayout = groupLayout;
            groups.add(group);
        }
        group.bitmap = groupBitmap;
        // A zero or negative scale falls back to 1.
        group.scale = scale <= 0 ? 1 : scale;
        group.spacing = spacing;
        group.crisscross = crisscross;
        group.rotate = rotate;
        // The overlay is touched only when a different view is passed in. The old one is removed,
        // and the new one is first detached from any other parent, since Android refuses to add a
        // view that already has one.
        if (group.customTopView != customTopView) {
            if (group.customTopView != null) {
                removeView(group.customTopView);
            }
            group.customTopView = customTopView;
            if (customTopView != null) {
                if (customTopView.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) customTopView.getParent()).removeView(customTopView);
                }
                addView(customTopView);
            }
        }
        invalidate();
    }

    public void removeGroup(FrameLayout groupLayout) {
        // Walking backwards lets removal by index go on without skipping entries, and it removes
        // every entry that matches.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).groupLayout == groupLayout) {
                if (groups.get(i).customTopView != null) {
                    removeView(groups.get(i).customTopView);
                }
                groups.remove(i);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RepeatGroup g : groups) {
            // Missing or recycled bitmaps are skipped, since drawing a recycled bitmap throws.
            if (g.bitmap == null || g.bitmap.isRecycled()) {
                continue;
            }
            // spacing is a fraction of the tile, e.g. 0.5 leaves half a tile between neighbours.
            float tileW = g.bitmap.getWidth() * g.scale * (1 + g.spacing);
            float tileH = g.bitmap.getHeight() * g.scale * (1 + g.spacing);
            // Example: a 100 px bitmap at scale 2 with spacing 0.5 has a 300 px pitch, made of 200
            // px of image and 100 px of gap. A spacing of −1 or less gives a pitch of zero or
            // less, which would never advance the loops, so the group is skipped.
            if (tileW <= 0 || tileH <= 0) {
                continue;
            }
            // Covering ±diag around the centre fills every corner of the view at any rotation
            // angle.
            float diag = (float) Math.hypot(getWidth(), getHeight());
            canvas.save();
            // Each group's rotation is saved and restored, so the groups do not compound each
            // other's turns.
            canvas.rotate(g.rotate, getWidth() / 2f, getHeight() / 2f);
            int row = 0;
            for (float y = getHeight() / 2f - diag; y < getHeight() / 2f + diag; y += tileH, row++) {
                // Odd rows shift by crisscross times the pitch; for example, 0.5 gives a half-tile
                // brick offset.
                float shift = (row % 2 == 1) ? g.crisscross * tileW : 0;
                // Starting one extra pitch to the left keeps a positive shift from leaving a gap
                // at the left edge.
                for (float x = getWidth() / 2f - diag - tileW + shift; x < getWidth() / 2f + diag; x += tileW) {
                    Matrix m = new Matrix();
                    // Scaling first and translating second puts each tile's top-left corner at (x,
                    // y) in the rotated space.
                    m.postScale(g.scale, g.scale);
                    m.postTranslate(x, y);
                    canvas.drawBitmap(g.bitmap, m, paint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (groups.isEmpty()) {
            // With no groups, touches fall through to the views behind.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                // The down event must be claimed, or the up event never arrives here.
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Moving past slop on either axis counts as a drag and reports nothing.
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop || listener == null) {
                    return true;
                }
                // No hit test is made: the last group in the list is always the one reported.
                FrameLayout top = groups.get(groups.size() - 1).groupLayout;
                // A long press is decided from the hold time measured at release, not by a timer.
                if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                    listener.onGroupLongClick(top);
                } else {
                    listener.onGroupSelected(top);
                }
                return true;
            default:
                return true;
        }
    }
}
