/*
 * Shows one gallery image with its description and a position counter, reading everything from the
 * arguments Bundle that getInstance fills. Picasso loads the URL into the page and, on a tap,
 * loads it again into a zoomable PhotoView inside a full-screen dialog sized to the display.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;

public class FragmentGalleryImage extends Fragment {

        /**
         * These are keys into the arguments Bundle, which the framework keeps when it recreates
         * the fragment through the empty constructor.
         */
        private static final String ARG_URL = "ARG_URL";
        private static final String ARG_DESCR = "ARG_DESCR";
        private static final String ARG_POSITION = "ARG_POSITION";
        private static final String ARG_TOTAL = "ARG_TOTAL";

        public FragmentGalleryImage() {
                // Required empty public constructor
        }

        /**
         * Copies only image.url and image.descr into the arguments; the fragment never keeps the
         * Image itself.
         */
        public static FragmentGalleryImage getInstance(Image image, int position, int total) {
                FragmentGalleryImage fragment = new FragmentGalleryImage();
                Bundle args = new Bundle();
                args.putString(ARG_URL, image.url);
                args.putString(ARG_DESCR, image.descr);
                // Stored one-based for display: position 0 of 5 is shown as "1/5".
                args.putInt(ARG_POSITION, position + 1);
                args.putInt(ARG_TOTAL, total);
                fragment.setArguments(args);
                return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
                ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_image, container, false);


                ImageView mainIMG = (ImageView) v.findViewById(R.id.fragment_gallery_image_IMG_img);

                // Arguments must have been set, as getInstance does; without them, this call
                // throws a NullPointerException.
                String url = getArguments().getString(ARG_URL);

                // Width is capped at 2048 pixels, and height 0 keeps the aspect ratio;
                // onlyScaleDown leaves smaller images at their own size.
                Picasso.get().load(url)
                        .resize(2048, 0)
                        .onlyScaleDown()
                        .into(mainIMG);
                mainIMG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Create a Builder object to construct the dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                                // Create a View object for the dialog layout
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);

                                // Initialize the PhotoView from the dialog layout
                                PhotoView imageView = dialogView.findViewById(R.id.photoView);
                                // Shows the progress animation placeholder while the same scaled
                                // image loads.
                                Picasso.get().load(url)
                                .resize(2048, 0)
                                .onlyScaleDown().placeholder(R.drawable.progress_animation)
                                .into(imageView);

                                // Get the display size
                                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                Point size = new Point();
                                display.getRealSize(size);
                                // Width takes the shorter side and height the longer side whatever
                                // the orientation: a real size of 2400x1080 gives 1080 wide and
                                // 2400 tall.
                                int displayWidth = size.y > size.x ? size.x : size.y;
                                int displayHeight = size.y > size.x ? size.y : size.x;

                                // Set the minimum height of the dialogView to the display height
                                dialogView.setMinimumHeight(displayHeight);

                                // Set the content view to the custom dialog layout
                                builder.setView(dialogView);

                                // Create and show the dialog
                                AlertDialog dialog = builder.create();
                                dialog.show();

                                // Set the size of the dialog window to match the display size
                                dialog.getWindow().setLayout(displayWidth, displayHeight);
                        }
                });

                TextView descrTextView = (TextView) v.findViewById(R.id.fragment_gallery_image_TV_descr);
                // getString with a default also yields an empty string when the stored description
                // is null.
                descrTextView.setText(getArguments().getString(ARG_DESCR, ""));

                TextView positionTextview = (TextView) v.findViewById(R.id.fragment_gallery_image_TV_position);
                int position = getArguments().getInt(ARG_POSITION);
                int total = getArguments().getInt(ARG_TOTAL);
                String text = position + "/" + total;
                // A single image gets no counter, and the view keeps its layout text.
                if (total > 1) {
                        positionTextview.setText(text);
                }

                return v;
        }
}
