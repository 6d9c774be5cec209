/*
 * Tints the system bars to match day or night mode and turns the back arrow for right-to-left
 * layouts, as a base for the library's screens. onCreate reads night mode from TudcAppUtils, then
 * sets icon contrast and background colour for the status bar and then for the navigation bar.
 * Each of these steps is skipped on API levels that lack it. onResume swaps the back icon when the
 * layout has a navigation_back view and runs right-to-left.
 */
package com.transsion.tudcui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.transsion.tudcui.R;
import com.transsion.tudcui.utils.TudcAppUtils;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * On API 23 and up, sets or clears only the light-status-bar bit and keeps the other system UI
	 * flags. Passing true asks for dark icons, which onCreate does outside night mode.
	 */
	private void setLightStatusBar(@NonNull final Window window, boolean darkStatusBar)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return;
		}

		final View decorView = window.getDecorView();
		if (decorView == null)
		{
			return;
		}

		int systemUiVisibility = decorView.getSystemUiVisibility();
		if (darkStatusBar)
		{
			// The light-bar flag takes effect only when the window draws the system bar
			// backgrounds, so that flag is added as well.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		else
		{
			systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decorView.setSystemUiVisibility(systemUiVisibility);
	}

	private void applyStatusBar(@NonNull final Activity activity)
	{
		// setStatusBarColor exists only from API 21, so older devices keep the theme colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}

		final Window window = activity.getWindow();
        // The theme-aware getColor overload needs API 23, so API 21 and 22 use the older
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            window.setStatusBarColor(getResources().getColor(R.color.info_background, getTheme()));
        }
        else
        {
            window.setStatusBarColor(getResources().getColor(R.color.info_background));
        }

		// Explicitly set immersive
		activity.setImmersive(true);
	}

	/**
	 * Works like setLightStatusBar but for navigation bar icons, whose light flag needs API 26.
	 */
	private void setLightNavigationBar(@NonNull final Window window, boolean darkStatusBar)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		final View decorView = window.getDecorView();
		if (decorView == null)
		{
			return;
		}

		int systemUiVisibility = decorView.getSystemUiVisibility();
		// change the color of navigation bar icons.
		if (darkStatusBar)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		}
		else
		{
			systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		}
		decorView.setSystemUiVisibility(systemUiVisibility);
	}

	private void applyNavigationBar(@NonNull final Activity activity)
	{
		// The API 26 gate also covers the two-argument getColor used below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		final Window window = activity.getWindow();
		window.setNavigationBarColor(getResources().getColor(R.color.info_background, getTheme()));

		// Explicitly set immersive
		activity.setImmersive(true);
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        TudcAppUtils.setupActivity(this);
        boolean isNightMode = TudcAppUtils.isNightMode(this);

		// Change the color of the status bar icons
		setLightStatusBar(getWindow(), !isNightMode);

		// Change the background color of the status bar
		applyStatusBar(this);

		// Change the color of the navigation bar icons
		setLightNavigationBar(getWindow(), !isNightMode);

		// Change the background color of the navigation bar
		applyNavigationBar(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume()
	{
		super.onResume();

        // The icon is replaced only in right-to-left layouts, and otherwise the layout's own
        // drawable stays. Screens without this view skip the step.
        ImageView viewById = findViewById(R.id.navigation_back);
        if(viewById != null && TudcAppUtils.isRtl(this))
        {
            viewById.setImageResource(R.drawable.ic_right_arrow);
        }
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
