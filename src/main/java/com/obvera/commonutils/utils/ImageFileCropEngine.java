package com.obvera.commonutils.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;

import java.util.ArrayList;

/**
 * PictureSelector's crop step, handed to the system crop screen with the chosen aspect ratio; the
 * cropped picture is written to PictureSelector's destination.
 */
public class ImageFileCropEngine implements CropFileEngine {
    private boolean circle = false;
    private int aspectX = 1;
    private int aspectY = 1;

    /** circle asks for a round crop; aspectX:aspectY is the crop's fixed ratio. */
    public void setCropOptions(boolean circle, int aspectX, int aspectY) {
        this.circle = circle;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (circle) {
            intent.putExtra("circleCrop", "true");
        }
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        fragment.startActivityForResult(intent, requestCode);
    }
}
