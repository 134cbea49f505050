/*
 * Displays a list of FunctionContent entries as rows with an icon, a name and an optional hot
 * badge, and reports taps to one listener. The caller hands over the list with setFunctionList,
 * may fix every row's width with setItemWidth, and registers the listener; each setter that
 * changes what is shown triggers a full rebind. onCreateViewHolder inflates item_function, and
 * onBindViewHolder passes the entry at each position to FunctionViewHolder.bind. bind writes every
 * visible property and installs a click handler that drops taps arriving less than a second after
 * the previous one.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FunctionContent;

import java.util.List;

public class FunctionListAdapter extends RecyclerView.Adapter<FunctionListAdapter.FunctionViewHolder>
{
    private List<FunctionContent> functionList;

    private OnFunctionClickListener clickListener;

    public interface OnFunctionClickListener
    {
        void onFunctionClick(FunctionContent content);
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Kept per holder, not per entry, so the one-second window survives rebinding the view to
         * a different entry; starts at 0, so the first tap always passes.
         */
        private long lastClickTime;

        private ImageView iconView;
        private ImageView hotView;
        private TextView nameView;

        public FunctionViewHolder(View itemView)
        {
            super(itemView);

            iconView = itemView.findViewById(R.id.imgv_icon);
            hotView = itemView.findViewById(R.id.imgv_hot);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(final FunctionContent content)
        {
            if (content == null)
            {
                return;
            }

            // Zero or below keeps the width from the inflated layout; a positive value overrides
            // it on every bind.
            if (itemWidth > 0)
            {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
            }

            if (!TextUtils.isEmpty(content.name))
            {
                nameView.setText(content.name);
            }
            else
            {
                // Holders are recycled, so the text is cleared explicitly to avoid showing the
                // previous entry's name.
                nameView.setText("");
            }

            if (content.isHot)
            {
                hotView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Explicitly hidden for the same reason, since a recycled view may still show the
                // badge.
                hotView.setVisibility(View.GONE);
            }

            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), content.iconResId, null);
            // If no drawable is found, the ImageView keeps whatever image it already had.
            if (drawable != null)
            {
                iconView.setImageDrawable(drawable);
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ignore clicks that follow the previous one within a second
                    long time = System.currentTimeMillis();
                    // Example: taps at 4400, 5000 and 5900 ms give gaps of 600 and 900, so only
                    // the first reaches the listener, because each ignored tap still moves
                    // lastClickTime forward.
                    long exceedTime = time - lastClickTime;
                    lastClickTime = time;
                    if(exceedTime < 1000)
                    {
                        return;
                    }

                    // The listener is read at tap time, so one registered after binding still
                    // receives clicks.
                    if (clickListener != null)
                    {
                        clickListener.onFunctionClick(content);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position)
    {
        // Guards against a missing list or a position beyond the list's current size, leaving the
        // holder as previously bound.
        if (functionList != null && position < functionList.size())
        {
            FunctionContent content = functionList.get(position);
            if (content != null)
            {
                holder.bind(content);
            }
        }
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new FunctionViewHolder(view);
    }

    public void setFunctionList(List<FunctionContent> functionList)
    {
        // The list is kept by reference; later changes to it appear only when a rebind happens.
        this.functionList = functionList;
        notifyDataSetChanged();
    }

    /**
     * Read by FunctionViewHolder.bind through the enclosing adapter instance.
     */
    private int itemWidth = 0;
    public void setItemWidth(int itemWidth)
    {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return functionList == null ? 0 : functionList.size();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener)
    {
        this.clickListener = listener;
    }
}
