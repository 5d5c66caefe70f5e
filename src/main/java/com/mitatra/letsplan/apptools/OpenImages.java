/*
 * Lets the user attach a photo from either the camera or the gallery, and shows the result in an
 * optional ImageView. Each Select method opens a bottom sheet with two buttons. The camera button
 * asks for the CAMERA permission through SelectCamera, then starts a capture that writes to one
 * fixed file in DCIM. The gallery button asks for storage permission, then starts an image picker.
 * Results come back to the host activity, which must pass them on to onActivityResult here; that
 * method loads the photo or the picked URI into ivImage with Glide.
 */
package com.mitatra.letsplan.apptools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.mitatra.letsplan.R;

import java.io.File;

public class OpenImages {
    /**
     * Request codes handed to startActivityForResult. They come back through the host activity,
     * and onActivityResult compares them with these two.
     */
    public Integer REQUEST_CAMERA = 1, SELECT_FILE = 0;
    Integer REQUEST_CAMERA_2 = 2;
    /**
     * SelectImageAnother starts its camera and picker with these codes instead, so those results
     * carry 7 or 8, and onActivityResult here acts on neither.
     */
    Integer REQUEST_CAMERA_ANOTHER = 7, SELECT_FILE_ANOTHER = 8;
    String FilePath = "FilePath";

    ImageView ivImage;
    Activity activity;
    Context context;

    /**
     * context is used for FileProvider and Glide, and activity is used for the sheet, the
     * permission requests and launching. iv may be null, in which case onActivityResult loads
     * nothing.
     */
    public OpenImages(Context context, Activity activity, ImageView iv) {
        this.ivImage = iv;
        this.activity = activity;
        this.context = context;
    }


    //Display camera and Library options on click.
    public void SelectImage() {
        try {
            int layout = R.layout.image_select_bs_dialouge;
            BottomSheetUI.BottomSheetElements elements = new BottomSheetUI(activity).startBottomSheet(layout);

            final View parentView = elements.getParentView();
            final BottomSheetDialog bottomSheetDialog = elements.getBottomSheetDialog();

            Button captureBtn = parentView.findViewById(R.id.CameraPick);
            Button selectBtn = parentView.findViewById(R.id.GalleryPick);
            captureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed before the permission request and the launch, so it
                    // is not left open behind the camera or the picker.
                    bottomSheetDialog.dismiss();
                    SelectCamera(REQUEST_CAMERA);
                }
            });

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    // The picker starts only inside onGranted; nothing further happens here if
                    // permission is not granted.
                    AppPermissions.build(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new AppPermissions.PermissionListener() {
                        @Override
                        public void onGranted(PermissionGrantedResponse response) {
                            //Showing single imageview at a time
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(intent, SELECT_FILE);
                        }
                    });
                }
            });
        } catch (Exception error) {

        }
    }

    /**
     * Same sheet and flow as SelectImage, but the camera reports as REQUEST_CAMERA_ANOTHER (7) and
     * the gallery as SELECT_FILE_ANOTHER (8).
     */
    public void SelectImageAnother() {
        try {
            int layout = R.layout.image_select_bs_dialouge;
            BottomSheetUI.BottomSheetElements elements = new BottomSheetUI(activity).startBottomSheet(layout);

            final View parentView = elements.getParentView();
            final BottomSheetDialog bottomSheetDialog = elements.getBottomSheetDialog();

            Button captureBtn = parentView.findViewById(R.id.CameraPick);
            Button selectBtn = parentView.findViewById(R.id.GalleryPick);
            captureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    SelectCamera(REQUEST_CAMERA_ANOTHER);
                }
            });

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    AppPermissions.build(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new AppPermissions.PermissionListener() {
                        @Override
                        public void onGranted(PermissionGrantedResponse response) {
                            //Showing single imageview at a time
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(intent, SELECT_FILE_ANOTHER);
                        }
                    });
                }
            });

        } catch (Exception error) {
        }
    }

    //Display camera and Library options.
    public void SelectMultipleImages() {
        try {
            int layout = R.layout.image_select_bs_dialouge;
            BottomSheetUI.BottomSheetElements elements = new BottomSheetUI(activity).startBottomSheet(layout);

            final View parentView = elements.getParentView();
            final BottomSheetDialog bottomSheetDialog = elements.getBottomSheetDialog();

            Button captureBtn = parentView.findViewById(R.id.CameraPick);
            Button selectBtn = parentView.findViewById(R.id.GalleryPick);
            captureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    // The camera still takes a single photo and reports as REQUEST_CAMERA, just as
                    // in SelectImage.
                    SelectCamera(REQUEST_CAMERA);
                }
            });

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    AppPermissions.build(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new AppPermissions.PermissionListener() {
                        @Override
                        public void onGranted(PermissionGrantedResponse response) {
                            //Showing multiple imageview at a time
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Multiple selection still uses SELECT_FILE; onActivityResult reads the
                            // clip data that several picks arrive in.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(intent, SELECT_FILE);
                        }
                    });
                }
            });

        } catch (Exception error) {
        }
    }

    /**
     * code is returned unchanged as the request code of the capture. Every call targets the same
     * DCIM file, so each photo overwrites the one before.
     */
    public void SelectCamera(int code) {
        AppPermissions.build(activity, Manifest.permission.CAMERA, new AppPermissions.PermissionListener() {
            @Override
            public void onGranted(PermissionGrantedResponse response) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File image = new File(file, "LetsGoCameraTemp.jpeg");

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Use the FileProvider to get a content URI
                    uri = FileProvider.getUriForFile(context, "com.mitatra.letsplan.provider", image);
                } else {
                    // Below N the camera app accepts a plain file URI.
                    uri = Uri.fromFile(image);
                }
                // EXTRA_OUTPUT makes the camera write the full photo to that URI, so the result
                // intent carries no image data and onActivityResult reads the file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(cameraIntent, code);
            }
        });
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or picker leaves ivImage as it was. For
     * example, REQUEST_CAMERA (1) with RESULT_OK reloads the DCIM file.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File image = new File(file, "LetsGoCameraTemp.jpeg");
                // The path is rebuilt exactly as SelectCamera built it. A file URI is enough here,
                // since only this app's Glide reads it and no intent carries it out.
                Uri uri = Uri.fromFile(image);
                // RECT adds only the placeholder and error drawables, with no crop. Each
                // capture rewrites the same file, so its time keys the load, or Glide would show the
                // cached earlier photo.
                if (ivImage != null)
                    Glide.with(context).load(uri).apply(new ReqOptionsGlide(ReqOptionsGlide.RECT).getReqOptions()).signature(new ObjectKey(image.lastModified())).into(ivImage);
            } else if (requestCode == SELECT_FILE) {
                // A single pick arrives as the intent's data URI.
                Uri selectedImage = data.getData();
                // Several picks from the multi-select picker arrive as clip data, with no data URI;
                // the first is shown.
                if (selectedImage == null && data.getClipData() != null)
                    selectedImage = data.getClipData().getItemAt(0).getUri();
                if (ivImage != null)
                    Glide.with(context).load(selectedImage).apply(new ReqOptionsGlide(ReqOptionsGlide.RECT).getReqOptions()).into(ivImage);
            }
        }
    }
}
