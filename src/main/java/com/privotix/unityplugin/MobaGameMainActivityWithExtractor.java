/*
 * Adds an animated loading layout to MobaGameMainActivity's start-up and decides whether extra dex
 * is loaded by probing the assets for it.
 */
package com.privotix.unityplugin;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.quarevo.silverblood.us.R;

import java.io.IOException;

/**
 * The launcher: shows the loading screen and runs the load chain of MobaGameMainActivity, which
 * ends by starting MobaGameUnityActivity.
 */
public class MobaGameMainActivityWithExtractor extends MobaGameMainActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the parent flags a crash, no loading screen is shown and no loading is started.
		if(m_bIsApplicationCrashed)
			return;

		setContentView(R.layout.qk_game_view_loading);
		// The cast holds only while the layout's image drawable is an AnimationDrawable.
		ImageView loading = findViewById(R.id.qk_img_loading);
		((AnimationDrawable) loading.getDrawable()).start();

		LoadDexFromAPK("onCreate");
	}

	/** The extra dex is loaded only when the APK ships it. */
	@Override
	protected boolean NeedImportDex()
	{
		try{
			// Opening the stream and closing it at once tests that the asset exists without
			// reading it.
			getAssets().open("AdditionDex.apk").close();
			return true;
		}catch(IOException e)
		{
			return false;
		}
	}
}
