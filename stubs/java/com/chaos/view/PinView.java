/*
 * Stand-in for the PinView OTP field (com.chaos.view.PinView), which no registry here serves.
 * The app calls only its EditText behaviour, so it is a plain AppCompat EditText.
 */
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {
    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
