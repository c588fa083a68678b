/*
 * Shows a two-slide intro and decides where to go when it ends, based on the CALLER extra. If it
 * was opened from help, Skip and Done only close it. Otherwise both first call AdManager's init
 * and setFirstLaunch(false), then open MainActivity and close the intro.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.github.paolorotolo.appintro.AppIntro2;

public class PhotoJodeIntroActivity extends AppIntro2 {
    /**
     * Set once in onCreate from the CALLER extra and read by both exit handlers.
     */
    boolean fromHelp=false;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact value "HELP" selects the help path; any other value means the
        // first-launch path on exit.
        if (getIntent().getStringExtra("CALLER").equals("HELP"))
            fromHelp=true;
        else
        fromHelp=false;

        addSlide(new IntroFirstSlide());

        addSlide(new IntroSecondSlide());

        // Hide the Skip button.
        showSkipButton(false);



        // With Skip hidden, the progress button's Done is the normal way out of the intro.
        setProgressButtonEnabled(true);
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        if (!fromHelp) {
            // init(this) runs before setFirstLaunch(false), and both run only on the first-launch
            // path.
            AdManager.getInstance().init(this);
            AdManager.getInstance().setFirstLaunch(false);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

       if (!fromHelp) {
           AdManager.getInstance().init(this);
           AdManager.getInstance().setFirstLaunch(false);
           startActivity(new Intent(this, MainActivity.class));
           finish();
       }
       else finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

}
