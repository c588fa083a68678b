package com.galririo.photo.jodne.wala.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The intro's second page: decorating, saving and sharing the picture.
 */
public class IntroSecondSlide extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_second_slide, container, false);
    }
}
