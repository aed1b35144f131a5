/*
 * Shows one banner: a remote image with a title over it, and a tap on the overlay opens the
 * banner's link in WebViewerActivity. newInstance stores the three strings in the argument bundle,
 * and onCreate turns them into a BannerItem. onCreateView and openArticle both read that item, so
 * the fragment must be made through newInstance for those later steps to have data.
 */
package com.belvarel.medical.home;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.ui.widget.TextView;
import com.belvarel.medical.R;
import com.belvarel.medical.models.BannerItem;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class BannerFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String URL = "URL";
    private static final String TITLE = "TITLE";

    private BannerItem mBannerItem;

    @InjectView(R.id.top_photo)
    @SuppressWarnings("unused") //Injected by ButterKnife
    ImageView mPhoto;

    @InjectView(R.id.title)
    @SuppressWarnings("unused") //Injected by ButterKnife
    TextView mTitle;

    public static BannerFragment newInstance(String imageUrl, String url, String title) {

        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();

        args.putString(IMAGE_URL, imageUrl);
        args.putString(URL, url);
        args.putString(TITLE, title);
        // The framework keeps arguments when the fragment is re-created, so the banner data
        // survives a configuration change without saved state.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBannerItem is set only here and only when arguments exist, and both onCreateView and
        // openArticle dereference it.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mBannerItem = new BannerItem(args.getString(IMAGE_URL), args.getString(URL), args.getString(TITLE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_banner, container, false);
        ButterKnife.inject(this, rootView);
        // The same drawable serves as the placeholder while loading and as the fallback when the
        // download fails, so a failed load still shows an image.
        Ion.with(mPhoto)
                .placeholder(R.drawable.rotating_banner_1)
                .error(R.drawable.rotating_banner_1)
                .load(mBannerItem.imageUrl);
        mTitle.setText(mBannerItem.title);
        return rootView;
    }

    @OnClick(R.id.overlay)
    @SuppressWarnings("unused") //Injected by ButterKnife
    public void openArticle() {
        startActivity(new Intent(getActivity(), WebViewerActivity.class).setData(Uri.parse(mBannerItem.url)));
    }
}
