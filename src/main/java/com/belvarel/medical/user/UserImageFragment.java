package com.belvarel.medical.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.koushikdutta.ion.Ion;

import javax.inject.Inject;

/**
 * The signed-in user's picture: their image when they have one, else the figure for their sex.
 */
public class UserImageFragment extends AxialBaseFragment {

    @Inject
    SharedPersistence mPersistence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_user_image, container, false);
        showUserImage(image, mPersistence);
        return image;
    }

    /** Shows the user's image, or the male figure for a gender starting with "M", else the female one. */
    static void showUserImage(ImageView image, SharedPersistence persistence) {
        UserProfile profile = persistence.readDefaultUserProfile();
        String gender = profile.getGender();
        int figure = gender != null && gender.toUpperCase().startsWith("M")
                ? R.drawable.male_choice : R.drawable.female_choice;
        if (profile.getImage() != null && profile.getImage().length() > 0) {
            Ion.with(image).placeholder(figure).error(figure).load(profile.getImage());
        } else {
            image.setImageResource(figure);
        }
    }
}
