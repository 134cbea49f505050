/*
 * Hosts an image-edit fragment for one template asset and returns its edits to the caller.
 * onCreate reads the asset index from the extras (-1 when absent) and hands it to the fragment. OK
 * packs that index with the fragment's image path, translate, rotation and scale into a RESULT_OK
 * intent, while back closes with no result set.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.fragment.VideoImageEditFragment;
import com.pinma.poster.R;

public class VideoSinglePhotoEditActivity extends BaseFragmentActivity {

    private VideoImageEditFragment photoEditFragment = null;
    /**
     * Echoed back in the result so the caller knows which asset was edited.
     */
    private int templateEditIndex = -1;

    @OnClick(R.id.imgv_single_photo_edit_back)
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_single_photo_edit);
        ButterKnife.bind(this);

        templateEditIndex = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            templateEditIndex = bundle.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
        }
        photoEditFragment = VideoImageEditFragment.newInstance(templateEditIndex);
        addFragment(R.id.flayout_single_photo_edit_container, photoEditFragment);
    }

    @OnClick(R.id.btn_single_photo_edit_ok)
    public void onOKClick() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", templateEditIndex);
        // Every value is read from the fragment added in onCreate at the moment OK is pressed.
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", photoEditFragment.getImagePath());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM", photoEditFragment.getAdjustedTranslate());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", photoEditFragment.getRotation());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", photoEditFragment.getScale());
        setResult(RESULT_OK, intent);
        finish();
    }
}
