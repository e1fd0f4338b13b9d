/*
 * Previews the already selected items: the inherited adapter is filled from the intent bundle, the
 * first item is sized, and the check view starts marked, as number 1 when counting is on,
 * otherwise as a plain check.
 */
package com.velvibex.cs.tools.matisse.internal.ui;

import android.os.Bundle;

import com.velvibex.cs.tools.matisse.internal.entity.Item;
import com.velvibex.cs.tools.matisse.internal.entity.SelectionSpec;

import java.util.List;

/**
 * Preview selected image
 */
public class SelectedPreviewActivity extends BasePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized selection spec, the bundle is never read and the caller gets a
        // cancelled result.
        if (!SelectionSpec.getInstance().hasInited) {
			setResult(RESULT_CANCELED);
            finish();
            return;
        }

		Bundle bundleExtra = getIntent().getBundleExtra("extra_default_bundle");
		List<Item> selected = bundleExtra.getParcelableArrayList("state_selection");
		mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();
        if (mSpec.countable) {
            mCheckView.setCheckedNum(1);
        } else {
            mCheckView.setChecked(true);
        }
        mPreviousPos = 0;
        updateSize(selected.get(0));
    }
}
