/*
 * Shows a result screen that closes when the return button or the imageView2 view is clicked.
 */
package com.transsion.tudcui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.tudcui.R;

import java.util.Locale;

public class SuccessActivity extends BaseActivity implements View.OnClickListener{


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tudc_activity_success);
		// A "register" extra switches the title, message and image to the registration variants,
		// and its value fills the prompt's format placeholder. Without the extra, the layout's own
		// content stays.
		if (getIntent().hasExtra("register"))
		{
			TextView textViewTitle = findViewById(R.id.textview_title);
			textViewTitle.setText(R.string.tudc_register);

			String user = getIntent().getStringExtra("register");
			TextView textviewResult = findViewById(R.id.textView_result);
			String successTip = getString(R.string.register_success_prompt);
			textviewResult.setText(String.format(Locale.getDefault(), successTip, user));

			ImageView imageViewResult = findViewById(R.id.imageView_result);
			imageViewResult.setImageResource(R.drawable.register_success);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		// Both ids lead to the same finish, which closes the screen.
		if(v.getId() == R.id.return_button)
		{
			this.finish();
		}
		else if(v.getId() == R.id.imageView2)
		{
			this.finish();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}
}
