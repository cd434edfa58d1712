package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Stand-in for cocos2d-x's GL view (the renderer is not rebuilt): a surface that logs when
 * rendering pauses and resumes, and shows or hides the soft keyboard for the text field set.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    static final String TAG = "Cocos2dxGLSurfaceView";
    private static Cocos2dxGLSurfaceView mainView;
    private TextView mTextField;

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        mainView = this;
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void setTextField(TextView view) {
        mTextField = view;
    }

    public static void openIMEKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mainView.mTextField, 0);
    }

    public static void closeIMEKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainView.mTextField.getWindowToken(), 0);
    }
}
