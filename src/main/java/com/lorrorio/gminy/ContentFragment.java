package com.lorrorio.gminy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * One image page of the header pager of the news and event details.
 */
public class ContentFragment extends Fragment {

    private static final String ARG_URL = "ARG_URL";

    public ContentFragment() {
        // Required empty public constructor
    }

    public static ContentFragment newInstance(String url) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_content, container, false);
        // As in FragmentGalleryImage: the width is capped at 2048 px, smaller images keep their size.
        Picasso.get().load(getArguments().getString(ARG_URL))
                .resize(2048, 0)
                .onlyScaleDown()
                .into(imageView);
        return imageView;
    }
}
