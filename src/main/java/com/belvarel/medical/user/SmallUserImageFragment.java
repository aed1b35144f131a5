/*
 * Inflates the small user-image layout and fills it with UserImageFragment.showUserImage. Both
 * sizes therefore choose the user's picture, or the fallback figure, in the same way from the
 * default profile that the injected SharedPersistence reads.
 */
package com.belvarel.medical.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

import javax.inject.Inject;

/**
 * The signed-in user's picture at a small size, as UserImageFragment shows it.
 */
public class SmallUserImageFragment extends AxialBaseFragment {

    /**
     * This is set by injection, and ProfileActivityModule lists this fragment. It must be set
     * before onCreateView, because showUserImage reads the profile through it.
     */
    @Inject
    SharedPersistence mPersistence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_small_user_image, container, false);
        UserImageFragment.showUserImage(image, mPersistence);
        return image;
    }
}
