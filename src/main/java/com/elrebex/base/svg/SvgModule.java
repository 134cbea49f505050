package com.elrebex.base.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's SVG decoding for the sticker lists' {@code as(PictureDrawable.class)} loads: the file is
 * parsed with AndroidSVG and drawn into a Picture. Named in the manifest, where Glide looks for
 * modules when no generated one is built.
 */
public class SvgModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.register(SVG.class, PictureDrawable.class, (svg, options) -> new SimpleResource<>(new PictureDrawable(svg.get().renderToPicture())))
                .append(InputStream.class, SVG.class, new ResourceDecoder<InputStream, SVG>() {
                    @Override
                    public boolean handles(InputStream source, Options options) {
                        return true;
                    }

                    @Override
                    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
                        try {
                            return new SimpleResource<>(SVG.getFromInputStream(source));
                        } catch (SVGParseException e) {
                            throw new IOException(e);
                        }
                    }
                });
    }
}
