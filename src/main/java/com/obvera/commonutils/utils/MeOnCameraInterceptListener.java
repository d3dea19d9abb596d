package com.obvera.commonutils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorProviders;

import java.io.File;

/**
 * PictureSelector's camera step, handed to the system camera: a photo (or a video for video mode)
 * is written to a new file in the app's pictures folder, which PictureSelector then takes as the
 * camera result.
 */
public class MeOnCameraInterceptListener implements com.luck.picture.lib.interfaces.OnCameraInterceptListener {
    @Override
    public void openCamera(Fragment fragment, int cameraMode, int requestCode) {
        Context context = fragment.requireContext();
        boolean video = cameraMode == SelectMimeType.ofVideo();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, (video ? "VIDEO_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        SelectorProviders.getInstance().getSelectorConfig().cameraPath = uri.toString();
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }
}
