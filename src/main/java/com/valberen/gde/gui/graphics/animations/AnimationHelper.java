/*
 * Builds fresh AnimationSet objects for views: scale pulses, slides, zooms and fades. Each factory
 * creates a new set that shares its interpolator with its children, adds one or two timed child
 * animations, and asks for the animated content to be drawn on top. Nothing is cached, so every
 * call returns a new set. Scale pivots come from the view's current width and height, so a view
 * that has not been laid out yet (both 0) pivots at its top-left corner.
 */
package com.valberen.gde.gui.graphics.animations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	
	//Controller Animations
	public static AnimationSet getLaunchAnimation(View view) {
    	// Up to down
	    Animation scaleUp;
	    Animation scaleDown;
		
	    // The true flag makes children use the set's interpolator. The two scales run back to
	    // back: scaleUp from 0 to 150 ms, then scaleDown from its 150 ms offset to 300 ms. Pivots
	    // are in pixels and use integer division, so a 101 px wide view pivots at x 50.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
	    scaleUp = new ScaleAnimation(1, 2, 1, 2, view.getWidth()/2, view.getHeight()/2);
        scaleUp.setDuration(150);
        
        scaleDown = new ScaleAnimation(1, 0.5f, 1, 0.5f, view.getWidth()/2, view.getHeight()/2);
        scaleDown.setDuration(150);
        scaleDown.setStartOffset(150);
        
        anim.addAnimation(scaleUp);
        anim.addAnimation(scaleDown);
        
        // ZORDER_TOP asks for the animating content to be drawn above other content while the set
        // runs.
        anim.setZAdjustment(Animation.ZORDER_TOP);
        
        return anim;
    }

	public static AnimationSet getDropAnimation(View view) {
		// Down to up
	    Animation scaleUp;
	    Animation scaleDown;
	    
	    // The shrink to 0.8 runs from 0 to 100 ms. Nothing runs from 100 to 200 ms, then the grow
	    // starts at its 200 ms offset and ends at 300 ms.
	    AnimationSet anim = new AnimationSet(true);

		// Icon anim
        scaleDown = new ScaleAnimation(1, 0.8f, 1, 0.8f, view.getWidth()/2, view.getHeight()/2);
        scaleDown.setDuration(100);
        
        scaleUp = new ScaleAnimation(1, 1.2f, 1, 1.2f, view.getWidth()/2, view.getHeight()/2);
        scaleUp.setDuration(100);
        scaleUp.setStartOffset(200);
                
        anim.addAnimation(scaleDown);
        anim.addAnimation(scaleUp);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);
        

		return anim;
	}
	
	//Canvas Animations
	public static AnimationSet getSlideUpAnimation(View view, int vDistance) {
        // Down to up
	    Animation translate;
	    
	    // Translate values are pixel deltas from the view's own position, and positive y points
	    // down. A vDistance of 200 starts the view 200 px below its place, then slides it up to
	    // rest over 400 ms.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        translate = new TranslateAnimation(0, 0, vDistance, 0);
        translate.setDuration(400);
        
        anim.addAnimation(translate);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getSlideLeftAnimation(View view, int hDistance) {
        // Right to left
	    Animation translate;
	    
	    // Starts hDistance px to the right of its place and moves left onto it; a negative
	    // hDistance reverses the direction.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        translate = new TranslateAnimation(hDistance, 0, 0, 0);
        translate.setDuration(400);
        
        anim.addAnimation(translate);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getSlideRightAnimation(View view, int hDistance) {
        // Left to right
	    Animation translate;
	    
	    // Starts in place and moves right, ending hDistance px to the right.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        translate = new TranslateAnimation(0, hDistance, 0, 0);
        translate.setDuration(400);
        
        anim.addAnimation(translate);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getSlideDownAnimation(View view, int vDistance) {
        // Up to down
	    Animation translate;
	    
	    // Starts in place and moves down, ending vDistance px lower.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        translate = new TranslateAnimation(0, 0, 0, vDistance);
        translate.setDuration(400);
        
        anim.addAnimation(translate);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getZoomOutAnimation(View view) {
		// Near to far
	    Interpolator interpolator;
	    Animation scaleUp;
	    Animation alpha;
	    
	    // Starts enlarged at 1.5, shrinks to normal size around the centre and fades in, all over
	    // 400 ms.
	    AnimationSet anim = new AnimationSet(true);
	    
	    // AccelerateInterpolator with factor 0.8 follows t^1.6, and the shared set applies it to
	    // both scale and alpha. At half time 0.5^1.6 ≈ 0.33, so scale is about 1.5 − 0.5·0.33 ≈
	    // 1.33 and alpha about 0.33.
	    interpolator = new AccelerateInterpolator(0.8f);
		// Controller anim
        scaleUp = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, view.getWidth()/2, view.getHeight()/2);
        scaleUp.setDuration(400);

        alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(400);
        
        anim.addAnimation(scaleUp);
        anim.addAnimation(alpha);
        
        anim.setInterpolator(interpolator);
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getZoomInAnimation(View view) {
		// Far to near
	    Interpolator interpolator;
	    Animation scaleUp;
	    Animation alpha;
	    
	    // Mirrors getZoomOutAnimation: grows from 1.0 to 1.5 while fading from opaque to
	    // transparent, over 500 ms instead of 400.
	    AnimationSet anim = new AnimationSet(true);
	    
	    interpolator = new AccelerateInterpolator(0.8f);
		// Controller anim
        scaleUp = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, view.getWidth()/2, view.getHeight()/2);
        scaleUp.setDuration(500);
        
        alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(500);
                
        anim.addAnimation(scaleUp);
        anim.addAnimation(alpha);
        
        anim.setInterpolator(interpolator);
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}

	public static AnimationSet getFadeInAnimation(View view) {
	    Animation alpha;
	    
	    // A single 300 ms alpha ramp from transparent to opaque.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(300);
                
        anim.addAnimation(alpha);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getFadeOutAnimation(View view) {
	    Animation alpha;
	    
	    // A single 300 ms alpha ramp from opaque to transparent.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(300);
                
        anim.addAnimation(alpha);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
	
	public static AnimationSet getZoomInToAnimation(View view) {
	    Animation scaleDown;
	    
	    // Grows from zero size to full size around the view's centre over 400 ms.
	    AnimationSet anim = new AnimationSet(true);
	    
		// Controller anim
        scaleDown = new ScaleAnimation(0, 1, 0, 1, view.getWidth()/2, view.getHeight()/2);
        scaleDown.setDuration(400);
        
        anim.addAnimation(scaleDown);
        
        anim.setZAdjustment(Animation.ZORDER_TOP);

        return anim;
	}
}
