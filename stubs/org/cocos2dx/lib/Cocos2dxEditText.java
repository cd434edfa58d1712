package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for cocos2d-x's text field: an EditText.
 */
public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
