/*
 * Shows a list of images in a grid and hands user actions back to the host activity through
 * ImgActionListener. The list in imgs is shared by reference with the adapter and with
 * GridItemClickListener, which both read it by position. So refreshImgs refills that same list in
 * place rather than replacing it. Tapping a cell opens ViewLargeImgAct on the image file, and an
 * OK result from it asks the host to delete the image that was opened. The list is saved to and
 * restored from the instance-state bundle.
 */
package com.fennelin.ps.img.manager.ui.atlas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.img.manager.R;
import com.fennelin.ps.img.manager.ui.atlas.activity.ViewLargeImgAct;
import com.fennelin.ps.img.manager.ui.atlas.adapter.ImgGridAdapter;
import com.fennelin.ps.img.manager.ui.atlas.picker.ImgActionListener;
import com.fennelin.util.log.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AltasImgGridViewFrag extends PluginBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Backing data for the adapter and the click listener; only onCreate replaces this object, so
     * the adapter must receive it after that point.
     */
    List<ImgResponse.OneImg> imgs = new ArrayList<ImgResponse.OneImg>();
    ImgActionListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.ls_atlas_gridview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the list stored under the same key by onSaveInstanceState.
            imgs = (List<ImgResponse.OneImg>) savedInstanceState.get("IMG_DATA");
        }
    }

    private ImgGridAdapter adapter;
    private GridView gridView;

    @Override
    protected void initViews() {
        adapter = new ImgGridAdapter(getActivity(), imgs, new GridItemClickListener(this));
        gridView = (GridView) findView(R.id.image_grally);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setAdapter(adapter);

        // Signals that the adapter exists, so the host may now call the edit-mode methods, which
        // use adapter without a null check.
        listener.onGridReady();
    }

    /**
     * Before initViews the adapter is null, so the data is only stored here and the adapter picks
     * it up when it is created.
     */
    public void refreshImgs(List<ImgResponse.OneImg> atlasImgs) {
        imgs.clear();
        imgs.addAll(atlasImgs);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        adapter.exitEditMode();
    }

    public void enterEditMode() {
        adapter.enterEditMode();
    }

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on any cell switches the whole grid to edit mode; returning true consumes
        // it, so no item click follows.
        adapter.enterEditMode();
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null unless the host activity implements ImgActionListener.
        if (activity instanceof ImgActionListener) {
            listener = (ImgActionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Drops the host reference once the fragment is detached.
        listener = null;
        super.onDetach();
    }

    private ImgResponse.OneImg selectedImg;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so onActivityResult knows which image the viewer was showing.
        selectedImg = imgs.get(position);
        Intent intent = new Intent(getActivity(), ViewLargeImgAct.class);
        intent.setData(Uri.fromFile(new File(imgs.get(position).getSubField().file)));
        // Request code 0X13 matches the case handled in onActivityResult.
        startActivityForResult(intent, 0X13);
        getActivity().overridePendingTransition(R.anim.large_img_zoom_out, R.anim.plugin_anim_none);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("DEVLOG", "保存数据");
        // The cast holds for the ArrayList created in the field or restored from the bundle.
        outState.putSerializable("IMG_DATA", (Serializable) imgs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("DEVLOG", "Request Code" + requestCode);

        // Only RESULT_OK for request 0X13 triggers a delete; other codes and results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0X13:
                    listener.deleteImg(selectedImg);
                    break;
                default:
                    break;
            }
        }
    }
}
