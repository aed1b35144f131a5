package com.belvarel.medical.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belvarel.medical.R;
import com.belvarel.services.mixpanel.MixpanelService;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HeightFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HeightFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class HeightFragment extends Fragment {

    private static final String SEX = "SEX";
    private static final String NAME = "NAME";
    /** Height number picker */
    @InjectView(R.id.heightPicker) NumberPicker mNumberPicker;
    /** Female body image */
    @InjectView(R.id.female) ImageView mFemale;
    /** Male body image */
    @InjectView(R.id.male) ImageView mMale;
    /** User's sex */
    private String mSex;
    /** User's name */
    private String mFirstName;
    /** Layout height of the body image */
    private double mBaseHeight;
    /**
     * Set in onAttach and cleared in onDetach. onCreateView and the picker callback use it without
     * a null check.
     */
    private OnFragmentInteractionListener mListener;
    private MixpanelService mMixpanelService;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sex Parameter sex.
     * @param name The user's first name.
     * @return A new instance of fragment HeightFragment.
     */
    public static HeightFragment newInstance(String sex, String name) {
        HeightFragment fragment = new HeightFragment();
        Bundle args = new Bundle();
        args.putString(SEX, sex);
        args.putString(NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public HeightFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sex argument must be supplied through newInstance, because onCreateView and
        // scaleImage call mSex.equals without a null check.
        if (getArguments() != null) {
            mSex = getArguments().getString(SEX);
            mFirstName = getArguments().getString(NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_height, container, false);

        ButterKnife.inject(this, v);
        TextView title = (TextView) v.findViewById(R.id.text);

        mMixpanelService = mListener.getMixpanelService();
        mMixpanelService.trackOnboardingScreenView("Height - Onboarding");

        // Show the body image matching the user's sex
        if (mSex.equals("M")) {
            mMale.setVisibility(View.VISIBLE);
            mMale.setBaselineAlignBottom(true);
            mBaseHeight = mMale.getLayoutParams().height;
        }

        else {
            mFemale.setVisibility(View.VISIBLE);
            mFemale.setBaselineAlignBottom(true);
            mBaseHeight = mFemale.getLayoutParams().height;
        }

        // Heights in inches
        mNumberPicker.setMinValue(36);
        // 36 to 95 inches is 60 positions, the same count passed to setDisplayValues below.
        mNumberPicker.setMaxValue(95);

        // 90 inches maps to the image's intrinsic height, so 69 inches draws it at about 0.767 of
        // that height. The default is reported to the listener so a height exists even if the user
        // never scrolls.
        scaleImage(69.0/90);
        mNumberPicker.setValue(69);
        mListener.onHeightChange(69.0);

        // Stops the wheel from jumping straight from 95 back to 36.
        mNumberPicker.setWrapSelectorWheel(false);
        // The label array must cover every position between min and max, so count has to stay max
        // - min + 1.
        mNumberPicker.setDisplayedValues(setDisplayValues(36, 60));

        // Scale body image on scroll
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // newValue is in inches.
                mListener.onHeightChange(newValue);
                scaleImage(newValue / 90.0);
            }
        });

        title.setText(String.format(getResources().getString(R.string.how_tall), mFirstName));

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Creates pretty display values for height picker
     * @param start First number
     * @param count Number of values
     * @return Display string labels for height picker
     */
    private String[] setDisplayValues(int start, int count) {
        // currFoot starts at 3, so this is only right when start lies between 36 and 47. Labels
        // read feet, then inches: 36 gives "3 '0 -", 41 gives "3 '5 -", 60 gives "5 '0 -". Both
        // branches build the same label; the first also moves currFoot at each multiple of 12.
        String[] displayValues = new String[count];
        int currFoot = 3;

        for (int i = 0; i < count; i++) {

            if ((start + i) % 12 == 0) {
                currFoot = (start + i) / 12;
                displayValues[i] = String.valueOf(currFoot) + " '" + (start + i) % 12 + " -";
            }

            else {
                displayValues[i] = String.valueOf(currFoot) + " '" + (start + i) % 12 + " -";
            }
        }
        return displayValues;
    }

    /**
     * Scales the body image's height by the given factor, keeping its width
     * @param scale Factor applied to the image's intrinsic height
     */
    private void scaleImage(double scale) {
        // Scales from the original resource on every call, so repeated scroll steps do not
        // compound. Width stays intrinsic and height is truncated to int, e.g. 900 px at 69/90
        // gives 690.
        Resources r = getResources();
        BitmapDrawable drawable;

        if (mSex.equals("M")) drawable = (BitmapDrawable) r.getDrawable(R.drawable.male_choice);

        else drawable=(BitmapDrawable) r.getDrawable(R.drawable.female_choice);

        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = (int) (drawable.getIntrinsicHeight() * scale);

        Bitmap originalBitmap = drawable.getBitmap();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, originalWidth,
                originalHeight, false);

        if (mSex.equals("M")) mMale.setImageDrawable(new BitmapDrawable(scaledBitmap));

        else mFemale.setImageDrawable(new BitmapDrawable(scaledBitmap));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The height is in inches.
         */
        void onHeightChange(double height);
        MixpanelService getMixpanelService();
    }

}
