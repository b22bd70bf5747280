/*
 * Abstract base joining Drawable and Animatable, declaring no members of its own.
 */
package com.selnorex.animated.drawable.common.base;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawableBase
  extends Drawable
  implements Animatable
{}
