/*
 * A MobaGameMainActivity variant with a translucent, title-less fullscreen theme that skips dex
 * import.
 */
package com.privotix.unityplugin;

import android.os.Bundle;

public class MobaGameMainActivityTransparent extends MobaGameMainActivity
{
	@Override
	protected boolean NeedImportDex() {
		return false;
	}

	@Override
	protected int GetThemeStyle()
	{
		// Also stores the theme in the inherited field, not just returning it.
		mThemeStyle = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		return mThemeStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
