/*
 * A chart marker that sits centered above the selected point and is shifted sideways so its text
 * stays inside the canvas. Subclasses fill tvContent; empty text suppresses drawing.
 */
package com.garnolia.healthcare.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.github.mikephil.charting.components.MarkerView;

public abstract class BaseMarkerView extends MarkerView {
    protected TextView tvContent = null;
    protected View arrowView = null;

    /**
     * The layout must contain views with the ids tvContent and arrow, because draw and
     * setVisibility use both.
     */
    public BaseMarkerView(Activity context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        arrowView = findViewById(R.id.arrow);
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    /**
     * Empty text draws nothing. The marker is drawn at posX and posY plus the offsets.
     */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (tvContent.getText() == null || tvContent.getText().toString().isEmpty()) {
            return;
        }
        float left = (posX + getXOffset());
        float top = (posY + getYOffset());
        // Example: with left = -20 the text shifts right by 20, and a right overflow of 15 shifts
        // it left by 15. The arrow is not translated.
        if (left < 0) {
            tvContent.setTranslationX(-left);
        } else if (left + getMeasuredWidth() > canvas.getWidth()) {
            tvContent.setTranslationX((canvas.getWidth() - (left + getMeasuredWidth())));
        } else {
            tvContent.setTranslationX(0);
        }
        // The canvas is translated to the marker origin for the plain View draw and then
        // translated back by the same amount.
        canvas.translate(left, top);
        draw(canvas);
        canvas.translate(-left, -top);
    }


    /**
     * Applies the visibility to the text and the arrow as well as the marker itself.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        tvContent.setVisibility(visibility);
        arrowView.setVisibility(visibility);
    }
}
