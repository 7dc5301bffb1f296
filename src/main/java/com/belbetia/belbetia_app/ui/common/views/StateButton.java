/*
 * Coloured button built from the state_button layout: a text view on a RelativeLayout whose
 * background colour follows one of three states. setState maps AVAILABLE, DISABLED and ALERT to
 * the accent, grey and red colours through setColor. The XML constructors apply the state and text
 * attributes at creation time. Once a click listener is set, the button intercepts every touch, so
 * the whole area acts as one button.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StateButton extends FrameLayout {

  /**
   * Source-only IntDef: lint checks that callers of getState and setState use the three constants,
   * but nothing checks the value at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({AVAILABLE, DISABLED, ALERT})
  public @interface State {}

  private RelativeLayout content;
  private ColorDrawable color;
  private TextView text;
  private View layout;
  private View.OnClickListener onClickListener;

  public static final int AVAILABLE = 0;
  public static final int DISABLED = 1;
  public static final int ALERT = 2;

  private int state;

  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    super.setOnClickListener(onClickListener);
    this.onClickListener = onClickListener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true while a listener is set sends every touch to this view's own handling instead
    // of to its children. Passing null to setOnClickListener lets the children receive touches
    // again.
    return onClickListener != null;
  }

  public StateButton(Context context) {
    super(context);
    // With no attributes, state stays 0 (AVAILABLE), but no colour is applied until setState or
    // setColor is called.
    init();
  }

  public StateButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public StateButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public String getText() {
    return text.getText().toString();
  }

  public void setText(int value) {
    text.setText(value);
    invalidate();
    requestLayout();
  }

  public void setText(String text) {
    this.text.setText(text);
    invalidate();
    requestLayout();
  }

  public @State int getState() {
    return state;
  }

  public void setState(@State int state) {
    this.state = state;
    // A value outside the three constants is still stored but leaves the colour unchanged.
    switch (state){
      case AVAILABLE:
        setColor(ContextCompat.getColor(getContext(),R.color.primary_accent));
        break;
      case DISABLED:
        setColor(ContextCompat.getColor(getContext(),R.color.grey));
        break;
      case ALERT:
        setColor(ContextCompat.getColor(getContext(),R.color.accent_red));
    }
  }

  public ColorDrawable getColor() {
    return color;
  }

  public void setColor(int color) {
    // Each call wraps the colour in a new drawable. getColor returns the same instance that
    // content uses as its background.
    this.color = new ColorDrawable(color);
    content.setBackground(this.color);
    invalidate();
    requestLayout();
  }

  private void init()
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layout = inflater.inflate(R.layout.state_button, this, true);
    text = (TextView) layout.findViewById(R.id.state_button_text);
    content = (RelativeLayout) layout.findViewById(R.id.state_button_layout);
    text.setTypeface(TextHelper.getRegularFont());
  }

  private void init(Context context, AttributeSet attrs) {
    init();
    // getIndex gives each attribute's position in the StateButton styleable array, so the cases
    // below test that position. Only attributes actually set are visited.
    TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StateButton);
    final int N = a.getIndexCount();
    for(int i=0; i<N; i++) {
      int attr = a.getIndex(i);
      switch(attr) {
       case 0: // state attribute
         int state = a.getInt(attr, 0);
         // The XML value goes through setState, so a state of 2 gives the red ALERT background.
         setState(state);
         break;
        case 1: // text attribute
          String text = a.getString(attr);
          setText(text);
          break;
        default:
          // we just ignore any attributes that we didn't want to configure
          break;
      }
    }
    // The TypedArray must be recycled once all attributes are read.
    a.recycle();
  }
}
