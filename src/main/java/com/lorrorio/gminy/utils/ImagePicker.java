/*
 * Lets an activity get one image from the gallery or the camera, shrinks it, turns camera photos
 * upright using their EXIF orientation, writes it as a JPEG and hands the file to a FilesChooser
 * callback. tryOpenFiles checks the media permission and either requests it or shows a two-item
 * source dialog. The camera choice passes its own CAMERA permission check, then starts a capture
 * that writes into a fixed temp file in the external cache. The host activity must forward its
 * onActivityResult and onRequestPermissionsResult calls here, because permission grants and picked
 * images arrive only through them. Decoded bitmaps go to BitmapParser, which scales, rotates and
 * saves them on a background thread and reports back through the callback.
 */
package com.lorrorio.gminy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.lorrorio.gminy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ImagePicker {
    // These request codes tell the four callbacks apart in onActivityResult and
    // onRequestPermissionsResult. Each must differ from the others and from any code the host
    // activity uses itself.
    private static final int REQUEST_GALLERY = 3232;
    private static final int REQUEST_CAMERA = 2323;
    private static final int REQUEST_FILES_PERMISSIONS = 1923;
    private static final int REQUEST_CAMERA_PERMISSIONS = 1924;
    // Every capture reuses this one file name, so a new photo overwrites the previous one.
    // onActivityResult finds the photo again by rebuilding the same path.
    private static final String IMAGE_NAME = "tempImage";

    private final AppCompatActivity activity;
    private final FilesChooser filesChooser;

    // showProgress is called before the background work and hideProgress after it, both from
    // AsyncTask's UI-thread hooks. parseNewFile follows hideProgress only when a JPEG was written.
    public interface FilesChooser{
        void showProgress();
        void parseNewFile(File file);
        void hideProgress();
    }

    public ImagePicker(AppCompatActivity activity, FilesChooser filesChooser){
        this.activity = activity;
        this.filesChooser = filesChooser;
    }

    // Only RESULT_OK is handled, so a cancelled pick or capture does nothing. The camera result's
    // Intent is ignored because the full image was written to the temp file given as EXTRA_OUTPUT.
    // A gallery result carries the chosen image's content Uri in data.
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            Uri photoUri = null;
            if (requestCode == REQUEST_CAMERA) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The file Uri is kept so BitmapParser can read the EXIF orientation from the same
                // path.
                photoUri = Uri.fromFile(getTempFile(activity));
                bitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);
            } else if (requestCode == REQUEST_GALLERY) {
                if (data != null) {
                    // Gallery images have no file path here, so a null Uri tells BitmapParser to
                    // skip rotation.
                    photoUri = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                    } catch (IOException e) {
                        // A failed read leaves bitmap null, so no progress is shown and no
                        // callback runs.
                        bitmap = null;
                    }
                }
            }
            if (bitmap != null) {
                // BitmapParser recycles or saves this bitmap, so it must not be used after this call.
                new BitmapParser(filesChooser, activity.getApplication(), photoUri).execute(bitmap);
            }
        }
    }

    // Each request asks for one permission, so only the first grant result is checked. A grant
    // resumes the interrupted flow. A denial, or an empty result from a cancelled request, ends it
    // silently.
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FILES_PERMISSIONS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryOpenFiles();
                }
                break;
            }
            case REQUEST_CAMERA_PERMISSIONS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryOpenCamera();
                }
                break;
            }
        }
    }

    public void tryOpenFiles() {
        // API 33 and later need READ_MEDIA_IMAGES and older versions need WRITE_EXTERNAL_STORAGE.
        // The request methods repeat the check, so they ask only while the permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED){
                openDialog();
            } else {
                requestFilesPermission33();
            }
        } else {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                openDialog();
            } else {
                requestFilesPermission();
            }
        }
    }

    // Both file-permission requests share REQUEST_FILES_PERMISSIONS, so either grant leads back
    // into tryOpenFiles and then to the dialog.
    private void requestFilesPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILES_PERMISSIONS);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestFilesPermission33() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_FILES_PERMISSIONS);
        }
    }

    // Reached from the dialog's camera item and again after a camera permission grant, which then
    // opens the camera directly.
    private void tryOpenCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCameraIntent();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS);
        }
    }

    private void openCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size photo into the temp file through a
        // content Uri. The authority, the package name plus ".provider", must match the
        // FileProvider declared for the app, and the file must lie inside one of that provider's
        // configured paths.
        cameraIntent.putExtra("return-data", true);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                getTempFile(activity)));
        // When no app can handle the intent, nothing is started and the user gets no feedback.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    private void openGalleryIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the system photo picker is used. Older versions pick from the
            // MediaStore external images collection.
            Intent pickIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(pickIntent, REQUEST_GALLERY);
            }
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (galleryIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(galleryIntent, REQUEST_GALLERY);
            }
        }
    }

    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.file_source_title);
        // Each label's position is the index passed to onClick: 0 opens the gallery and 1 the
        // camera. Reordering the items means changing the switch to match.
        builder.setItems(new String[]{
                activity.getString(R.string.file_source_gallery),
                activity.getString(R.string.file_source_camera)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        openGalleryIntent();
                        break;
                    case 1:
                        tryOpenCamera();
                        break;
                }
            }
        });
        builder.show();
    }

    private File getTempFile(Context context) {
        // The path is the same on every call, so the camera launch and the later decode agree on
        // it. mkdirs makes sure the cache directory exists before the camera app writes there.
        final File path = new File(context.getExternalCacheDir(), IMAGE_NAME);
        if (!path.exists()) {
            path.getParentFile().mkdirs();
            path.deleteOnExit();
        }
        return path;
    }

    // Being static, the task keeps only the callback and a storage directory, not the ImagePicker
    // or its activity.
    static class BitmapParser extends AsyncTask<Bitmap, Void, File> {
        private final Uri uri;

        private final File mStorage;
        private final FilesChooser mFilesChooserCallback;

        BitmapParser(FilesChooser filesChooserCallback, Application application, Uri uri) {
            this.mFilesChooserCallback = filesChooserCallback;
            // Output goes to the app-specific Pictures directory on external storage.
            this.mStorage = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            mFilesChooserCallback.showProgress();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Bitmap... bitmap) {
            if(bitmap != null && bitmap.length > 0){
                Bitmap currentBitmap = bitmap[0];
                Bitmap scaledBitmap = scaleBitmap(currentBitmap);
                // At a scale of 1.0 createBitmap may return the source itself, which is kept.
                if (scaledBitmap != currentBitmap) {
                    currentBitmap.recycle();
                }
                // Only camera photos come with a file path whose EXIF orientation can be read
                if(uri != null) {
                    return saveImage(rotateBitmap(scaledBitmap, uri.getPath()));
                } else {
                    return saveImage(scaledBitmap);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Progress is hidden in both cases, before any file is handed over.
            mFilesChooserCallback.hideProgress();
            if (file != null) {
                mFilesChooserCallback.parseNewFile(file);
            }
        }

        private File createImageFile() throws IOException {
            // createTempFile adds a unique suffix to the date-based prefix, so two saves in the
            // same second still get separate files.
            File image = File.createTempFile(new Date().toString(), ".jpg", mStorage);
            image.deleteOnExit();
            return image;
        }

        /**
         * The input bitmap is recycled here, so callers must go on with the returned one only.
         */
        private Bitmap rotateBitmapByAngle(Bitmap bitmap, float angle){
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            bitmap.recycle();
            return bitmapRotated;
        }

        private Bitmap rotateBitmap(Bitmap bitmap, String url) {
            try {
                ExifInterface exifInterface = new ExifInterface(url);
                // Only the three plain rotations are applied. Mirrored, transposed or undefined
                // orientations return the bitmap unchanged, and so does any failure reading the
                // file.
                final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                switch(orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return rotateBitmapByAngle(bitmap, 90);
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return rotateBitmapByAngle(bitmap, 180);
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return rotateBitmapByAngle(bitmap, 270);
                    default:
                        return bitmap;
                }
            } catch(Exception e) {
                e.printStackTrace();
                return bitmap;
            }
        }

        private Bitmap scaleBitmap(Bitmap bitmap) {
            final int maxPhotoResolution = 1024;
            // Taking the smaller ratio makes the longer side exactly 1024 and keeps the aspect
            // ratio. For example, a 4000x3000 photo gives min(0.256, 0.341) = 0.256 and comes out
            // 1024x768. Smaller images are enlarged the same way: 512x256 uses 2.0 and becomes
            // 1024x512.
            float scale = Math.min((float) maxPhotoResolution / bitmap.getWidth(),
                    (float) maxPhotoResolution / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }

        private File saveImage(Bitmap bitmap) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The JPEG, at quality 90, is built in memory and then written in one call. The stream
            // is closed in finally even if the write fails. Any IOException returns null, so no
            // file is reported. The bitmap itself is not recycled here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            try {
                File file = createImageFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes.toByteArray());
                } finally {
                    fos.close();
                }
                return file;
            } catch (IOException e1) {
                return null;
            }
        }

    }

}
