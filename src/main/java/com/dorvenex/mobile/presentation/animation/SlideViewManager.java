/*
 * Loads the translate_text animation resource once, when an instance is built through the static
 * factory. startAnimation then replays that same Animation object on the given view each time it
 * is called.
 */
package com.dorvenex.mobile.presentation.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvenex.mobile.R;

public class SlideViewManager {

	//
	// attributes
	//////////////


	private View viewToSlide;

	private Context currentContext;

	private Animation animation;


	//
	// constructor
	//////////////

	private SlideViewManager(View viewToSlide, Context ctx) {
		this.viewToSlide = viewToSlide;
		this.currentContext = ctx;
		buildAnimation();
	}


	//
	// factory
	//////////

	public static SlideViewManager buildToSlideToLeftAndRepeat(View viewToSlide, Context ctx)
	{
		// Nothing here sets a direction or repeat count, so any sliding or repeating comes only
		// from R.anim.translate_text.
		return new SlideViewManager(viewToSlide, ctx);
	}


	//
	// utils
	////////

	private void buildAnimation() {
		this.animation = AnimationUtils.loadAnimation(currentContext, R.anim.translate_text);
	}


	//
	// methods
	//////////

	public void startAnimation() {
		viewToSlide.startAnimation(animation);
	}
}
