/*
 * ButterKnife-style binding for DesignSaveAndShareView. The constructor looks up seven required
 * child views in the source view. It stores the save-album and team-share layouts into the
 * target's fields and attaches a debounced click listener to each of the seven views, which
 * forwards to the matching target handler. It keeps its own reference to every view so that unbind
 * can detach the listeners and clear the target's fields. Bindings can be cleared only once.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignSaveAndShareView_ViewBinding implements Unbinder {
    /**
     * Null after unbind. This marks the binding as cleared.
     */
    private DesignSaveAndShareView target;

    /**
     * Held only so unbind can remove the listeners again.
     */
    private View saveAlbumView;
    private View shareTeamView;
    private View wechatShareView;
    private View momentShareView;
    private View qqShareView;
    private View qzoneShareView;
    private View tiktokShareView;

    @UiThread
    public DesignSaveAndShareView_ViewBinding(final DesignSaveAndShareView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout. The description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.llayout_save_album, "field 'mSaveAlbumLayout' and method 'onSaveAlbumClick'");
        target.mSaveAlbumLayout = Utils.castView(view, R.id.llayout_save_album, "field 'mSaveAlbumLayout'", LinearLayout.class);
        saveAlbumView = view;
        // The debouncing listener collapses rapid repeated taps into a single handler call, which
        // keeps a double tap from starting the same save or share twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onSaveAlbumClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.llayout_team_share, "field 'mShareTeamLayout' and method 'onShareTeamClick'");
        target.mShareTeamLayout = Utils.castView(view, R.id.llayout_team_share, "field 'mShareTeamLayout'", LinearLayout.class);
        shareTeamView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareTeamClick();
            }
        });

        // The four social buttons and the short-video button are bound for clicks only and get no
        // field in the target.
        view = Utils.findRequiredView(source, R.id.llayout_wechat_share, "method 'onShareWechatClick'");
        wechatShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onShareWechatClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.llayout_moment_share, "method 'onShareMomentClick'");
        momentShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareMomentClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.llayout_qq_share, "method 'onShareQQClick'");
        qqShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareQQClick();
            }
        });


        view = Utils.findRequiredView(source, R.id.llayout_qzone_share, "method 'onShareQZoneClick'");
        qzoneShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareQZoneClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.llayout_tiktok_share, "method 'onShareTiktokClick'");
        tiktokShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareTiktokClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field is nulled before anything else, so a
        // second call fails fast with IllegalStateException.
        DesignSaveAndShareView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSaveAlbumLayout = null;
        target.mShareTeamLayout = null;

        // The listeners are removed because each anonymous listener captures the target view.
        // Leaving them attached would keep the target reachable through its child views.
        saveAlbumView.setOnClickListener(null);
        saveAlbumView = null;

        shareTeamView.setOnClickListener(null);
        shareTeamView = null;

        wechatShareView.setOnClickListener(null);
        wechatShareView = null;

        momentShareView.setOnClickListener(null);
        momentShareView = null;

        qqShareView.setOnClickListener(null);
        qqShareView = null;

        qzoneShareView.setOnClickListener(null);
        qzoneShareView = null;

        tiktokShareView.setOnClickListener(null);
        tiktokShareView = null;

    }
}
