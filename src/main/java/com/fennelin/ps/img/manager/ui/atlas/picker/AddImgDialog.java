/*
 * Builds the dialog that asks where a new image should come from: the camera, the system picker,
 * or an optional foot_album entry. Builder.create calls the subclass's buildContentView to inflate
 * and wire the layout. Each click runs the subclass action and then the base onClick, which
 * dismisses the dialog. PhotoSourceBuilder turns each choice into an Intent and hands it to an
 * ImgSourceListener to launch, so the dialog itself starts no activity.
 */
package com.fennelin.ps.img.manager.ui.atlas.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.ps.img.manager.R;
import com.fennelin.util.log.Logger;

import java.io.File;

public final class AddImgDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create.
     */
    private AddImgDialog(Context context) {
        super(context, R.style.dialog_add_img);
        setCanceledOnTouchOutside(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of screen width, truncated; for example, 1080 px gives 972.
        params.width = (int) (dm.widthPixels * 0.9);

        window.setAttributes(params);
    }


    public static abstract class Builder implements View.OnClickListener {
        protected Context context;
        private View contentView;
        protected AddImgDialog dialog;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call makes a new dialog and stores it in the field that onClick dismisses, so only
         * the most recently created one is closed by clicks.
         */
        public AddImgDialog create() {
            dialog = new AddImgDialog(context);
            dialog.setContentView(buildContentView());

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }



        public AddImgDialog show() {
            AddImgDialog dialog = create();
            dialog.show();
            return dialog;
        }

        protected View inflate(int resourceId) {
            // Keeps the inflated root so findView can search it; findView returns null until this
            // has run.
            this.contentView = LayoutInflater.from(context).inflate(resourceId, null);
            return contentView;
        }

        protected View findView(int resourceId) {
            return contentView == null ? null : contentView.findViewById(resourceId);
        }

        protected abstract View buildContentView();

        @Override
        public void onClick(View v) {
            // The base handler only dismisses; subclasses do their work first and then call this.
            dialog.dismiss();
        }
    }

    public static final class PhotoSourceBuilder extends Builder {
        private ImgSourceListener callback;


        public PhotoSourceBuilder(Context context, ImgSourceListener callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * The view is built during create, so setShowFooter must be called before create or show
         * to take effect.
         */
        @Override
        protected View buildContentView() {
            View view = inflate(R.layout.dlg_add_img);
            findView(R.id.camera).setOnClickListener(this);
            findView(R.id.photo_album).setOnClickListener(this);

            // With the footer off, its divider is hidden too and the footer gets no click
            // listener.
            if(!showFooter) {
                findView(R.id.divider).setVisibility(View.GONE);
                findView(R.id.foot_album).setVisibility(View.GONE);
            } else {
                findView(R.id.foot_album).setOnClickListener(this);
            }
            return view;
        }

        private boolean showFooter;

        public void setShowFooter(boolean showFooter) {
            this.showFooter = showFooter;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.camera) {
                openCamera();
            } else if (id == R.id.photo_album) {
                openAlbum();
            } else if(id == R.id.foot_album){
                openFootAlbum();
            }
            // Dismisses after any of the three actions, and also for any other view routed here.
            super.onClick(v);
        }

        /**
         * Unlike the base show, this dialog can be closed with back or by touching outside it.
         */
        @Override
        public AddImgDialog show() {
            AddImgDialog dialog = create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;
        }

        private void openCamera() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The current time in milliseconds is the file name, so each capture gets a new file;
            // a null file means no storage, and then only a short toast is shown.
            File photoFile = StorageUtil.getSdCardFile(context, System.currentTimeMillis()
                    + "");
            if (photoFile == null) {
                Toast.makeText(context, "没有sd卡，暂时不能拍照", Toast.LENGTH_SHORT).show();
            } else {
                Logger.log("DEVLOG", "拍照文件" + photoFile.getAbsolutePath());
                Uri uri = Uri.fromFile(photoFile);
                // EXTRA_OUTPUT tells the camera app to write the full image to this file; the same
                // uri goes to the callback so it can find the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                callback.launchCamera(intent, uri);

            }
        }

        private void openAlbum() {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            callback.launchAlbum(intent);
        }

        private void openFootAlbum() {
            // No intent is built for this choice; the callback receives null and decides how to
            // open it.
            callback.launchFootAlbum(null);
        }
    }

}
