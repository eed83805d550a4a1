/*
 * Shows a three-slide introduction built on AppIntro, with every slide on the same blue
 * background. The last slide asks for the phone-state permission. Pressing Done opens MainActivity
 * and closes the intro. Pressing Skip only closes it.
 */
package com.fenlera.alwaysondisplay.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.fenlera.alwaysondisplay.R;

public final class IntroActivity extends AppIntro {
    /**
     * Kept in a field so onCreate can pass the same array to askForPermissions.
     */
    private final String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title1 = this.getString(R.string.welcome);
        String description1 = this.getString(R.string.thankyou);
        String title2 = this.getString(R.string.how_to_finish);
        String description2 = this.getString(R.string.touch_anywhere_twice);
        String title3 = this.getString(R.string.need_permissions_title);
        String description3 = this.getString(R.string.need_permissions_desc);
        this.addSlide(AppIntroFragment.newInstance(title1, description1, R.drawable.intro1, Color.parseColor("#1976D2")));
        this.addSlide(AppIntroFragment.newInstance(title2, description2, R.drawable.intro1, Color.parseColor("#1976D2")));
        this.addSlide(AppIntroFragment.newInstance(title3, description3, R.drawable.ic_phone_48dp, Color.parseColor("#1976D2")));
        // AppIntro counts slides from 1, so 3 ties the permission prompt to the permissions slide
        // added just above.
        this.askForPermissions(this.permissions, 3);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        // The intro finishes after starting MainActivity, so pressing Back from there does not
        // return to the slides.
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Unlike Done, this does not start MainActivity.
        this.finish();
    }
}
