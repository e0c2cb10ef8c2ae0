/*
 * Lets a KeyEventHandler intercept an Activity's key events while the window keeps the rest of its
 * behaviour. The constructor captures the callback the window already had, or the Activity itself
 * when none is set, and every Window.Callback method except dispatchKeyEvent forwards to it
 * unchanged along with its return value. The instance takes effect only once the caller installs
 * it with Window.setCallback; getPrevious gives back the captured callback, which is the one to
 * put back to undo the interception.
 */
package com.ixtavio.cmn.module.ui.window;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Window callback that offers each key event to a handler first and hands everything else, and
 * every key event the handler does not consume, to the window's previous callback.
 */
public class KeyEventWindowCallback implements Window.Callback {
    /**
     * Fixed at construction; if the window's callback is replaced later, this still forwards to
     * the one captured here.
     */
    private final Window.Callback previous;
    private final KeyEventHandler handler;

    public KeyEventWindowCallback(Activity activity, KeyEventHandler handler) {
        Window.Callback callback = activity.getWindow().getCallback();
        // An Activity is itself a Window.Callback, so falling back to it keeps default dispatch
        // working when the window has no callback yet.
        this.previous = callback != null ? callback : activity;
        this.handler = handler;
    }

    public Window.Callback getPrevious() {
        return previous;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit order: the handler sees every key event first, and when it returns true
        // the previous callback never sees it, so a consumed back key does not reach the Activity.
        return handler.onKeyEvent(event) || previous.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Key shortcuts skip the handler and go straight to the previous callback.
        return previous.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch and other motion events are never offered to the handler.
        return previous.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return previous.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return previous.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return previous.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return previous.onCreatePanelView(featureId);
    }

    /**
     * Panel and menu callbacks pass through, so the Activity's options menu behaves as before.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return previous.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return previous.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return previous.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return previous.onMenuItemSelected(featureId, item);
    }

    /**
     * Window attribute, content, focus and attach notifications go on to the previous callback
     * unchanged.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        previous.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        previous.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        previous.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        previous.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        previous.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        previous.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return previous.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent event) {
        return previous.onSearchRequested(event);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return previous.onWindowStartingActionMode(callback);
    }

    /**
     * Each overload forwards to the same overload on the previous callback, so the requested
     * action mode type is kept.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return previous.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        previous.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        previous.onActionModeFinished(mode);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        previous.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        previous.onPointerCaptureChanged(hasCapture);
    }
}
