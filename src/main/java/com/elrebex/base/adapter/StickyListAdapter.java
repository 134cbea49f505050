/*
 * Shows a list of recently used stickers, each drawn into one image view with 3dp rounded corners.
 * setData copies the given models into the adapter's own list and clear empties it, and both then
 * redraw every row. Each holder's bind records the sticker URL, blanks the image and then picks a
 * path by the URL suffix. SVG files are downloaded, read as text, measured and drawn as pictures,
 * while any other URL goes straight to Glide. The holder's svgContent, width and height are
 * written only on the SVG path, and only after the download finishes.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.db.RecentlyUsedStickyModel;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.svg.SvgLoadListener;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StickyListAdapter extends RecyclerView.Adapter<StickyListAdapter.EditStickyViewHolder> {
    /**
     * Owned by the adapter: setData copies elements in, so later changes to the caller's list are
     * not seen here until setData runs again.
     */
    private final ArrayList<RecentlyUsedStickyModel> items = new ArrayList<>();

    public final void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException from ArrayList.get when position is outside 0 until
     * getItemCount().
     */
    public final RecentlyUsedStickyModel getItem(int position) {
        RecentlyUsedStickyModel item = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "data[position]");
        return item;
    }

    @Override
    public void onBindViewHolder(StickyListAdapter.EditStickyViewHolder holder, int position) {
        RecentlyUsedStickyModel item = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "data[position]");
        holder.bind(item);
    }

    @Override
    public StickyListAdapter.EditStickyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still lets the root layout params of item_sticky_edit apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_edit, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new StickyListAdapter.EditStickyViewHolder(view);
    }

    public final void setData(List<? extends RecentlyUsedStickyModel> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Clearing before addAll replaces the contents rather than appending to them, and an empty
        // list leaves the adapter with no rows.
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    public final class EditStickyViewHolder extends RecyclerView.ViewHolder {
        /**
         * svgContent, width and height are written only by the SVG download listener and are never
         * reset in bind, so for a raster sticker they keep whatever an earlier SVG binding of this
         * holder left.
         */
        private String svgContent = "";
        private String imgUrl = "";
        private int width;
        private int height;

        public final String getSvgContent() {
            return this.svgContent;
        }

        public final void setSvgContent(String svgContent) {
            Intrinsics.checkNotNullParameter(svgContent, "<set-?>");
            this.svgContent = svgContent;
        }

        public final String getImgUrl() {
            return this.imgUrl;
        }

        public final int getWidth() {
            return this.width;
        }

        public final void setWidth(int width) {
            this.width = width;
        }

        public final int getHeight() {
            return this.height;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final void bind(RecentlyUsedStickyModel data) {
            // imgUrl is stored before any loading starts so that the async SVG listener can
            // compare it with the URL it was started for.
            String url = data.getImgUrl();
            Intrinsics.checkNotNullExpressionValue(url, "data.imgUrl");
            this.imgUrl = url;
            ((ImageView) this.itemView.findViewById(R.id.siv)).setImageDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            // The false argument makes the suffix check case sensitive: "x.svg" takes the SVG
            // path, while "x.SVG" takes the raster path below.
            if (StringsKt.endsWith(this.imgUrl, ".svg", false)) {
                // SVG stickers are downloaded first so their size can be read from the file content
                final String requestUrl = this.imgUrl;
                RequestBuilder<File> request = Glide.with(this.itemView).downloadOnly().load(this.imgUrl);
                RequestListener<File> listener = new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // If the holder was rebound to another URL during the download, requestUrl
                        // no longer matches and the file is ignored, so a late result cannot
                        // overwrite a newer sticker.
                        if (!requestUrl.equals(EditStickyViewHolder.this.getImgUrl())) {
                            return false;
                        }
                        String content = FileUtils.readFileToString(resource);
                        Intrinsics.checkNotNullExpressionValue(content, "FileUtils.readFileToString(resource)");
                        EditStickyViewHolder.this.setSvgContent(content);
                        int[] size = BitmapDecoder.getSvgSize(EditStickyViewHolder.this.getSvgContent());
                        EditStickyViewHolder.this.setWidth(size[0]);
                        EditStickyViewHolder.this.setHeight(size[1]);
                        // The same downloaded file is decoded into a PictureDrawable with
                        // SvgLoadListener attached, 3dp corners and the shared placeholder.
                        RequestBuilder<PictureDrawable> builder = Glide.with(EditStickyViewHolder.this.itemView).as(PictureDrawable.class).listener(new SvgLoadListener()).load(resource).apply(GlideOptions.roundedCorners(DensityUtil.dp2px(3.0F)).placeholder(GlideOptions.getPlaceholder()));
                        builder.into((ImageView) EditStickyViewHolder.this.itemView.findViewById(R.id.siv));
                        // Returning false lets Glide carry on with its normal handling of the
                        // download result.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }
                };
                // preload() runs the download without a view target, so completion is seen only
                // through the listener above.
                Object preloadTarget = request.addListener(listener).preload();
                Intrinsics.checkNotNullExpressionValue(preloadTarget, "Glide.with(itemView).dow…             }).preload()");
            } else {
                // Non-SVG URLs load directly into the view with the same 3dp corners, with no
                // placeholder and no size lookup.
                RequestBuilder<Drawable> request = Glide.with(this.itemView).load(this.imgUrl).apply(GlideOptions.roundedCorners(DensityUtil.dp2px(3.0F)));
                Intrinsics.checkNotNullExpressionValue(request.into((ImageView) this.itemView.findViewById(R.id.siv)), "Glide.with(itemView).loa…(3f))).into(itemView.siv)");
            }
        }

        public EditStickyViewHolder(View view) {
            super(view);
        }
    }
}
