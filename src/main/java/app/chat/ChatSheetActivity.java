/*
 * Hosts a chat bottom sheet over subclass content and provides fragment transaction helpers;
 * onCreate calls setupViews and then setupData, which subclasses supply. setupChat is the entry
 * point. It sizes the sheet, reads the chat flag from AppSettings, and then either hides the chat
 * views or calls initChat. initChat hides the sheet and hooks up its state callback, the
 * launcher's touch handler and the close button. A tap on chatContainer builds the WebView once
 * and then expands the sheet; the overlay, the close button or hideChat return it to hidden.
 * bottomSheetView, chatContainer and overlay are used directly, so they must be set before
 * setupChat.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caldalia.R;
import com.caldalia.customViews.CustomWebview;
import com.caldalia.customViews.LockableBottomSheetBehavior;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.barometer.ConfigHolder;

import utils.AppLogger;
import utils.AppSettings;
import utils.ConfigKey;

/**
 * Both click interfaces are implemented with empty bodies, so subclasses get no-op handlers unless
 * they override them.
 */
public abstract class ChatSheetActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public RelativeLayout rootLayout;
    public LinearLayout bottomSheetView;
    /**
     * Comes from a cast in initChat, so the sheet's layout must declare a
     * LockableBottomSheetBehavior or the cast throws and initChat stops early.
     */
    public LockableBottomSheetBehavior bottomSheetBehavior;
    public FrameLayout chatContainer;
    public View overlay;
    /**
     * The last keyboard height and open state measured by the layout listener; the state is
     * compared on each layout so that only transitions resize the sheet.
     */
    private int keyboardHeight;
    private boolean keyboardOpen;
    private final int baseHeightDp = 100;
    /**
     * 148 dp on API 21 and above, 100 dp below; at a density of 2.0, 148 dp becomes 296 px in the
     * listener.
     */
    private final int keyboardThresholdDp = baseHeightDp + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
    private boolean firstRun = true;
    AppSettings settings;
    private boolean chatEnabled;
    /**
     * Set by updateSheetHeight and used later by the lazy WebView setup in the touch handler.
     */
    Activity activity;
    /**
     * Sheet height in pixels, restored when the keyboard closes; 0 means not measured yet, and the
     * first expanding tap then reads it from the view.
     */
    private int fullHeight = 0;
    private ProgressBar progressBar;
    WebView webView;
    /**
     * Ensures the WebView and progress bar are built and attached only on the first online tap.
     */
    private boolean webLoaded = false;

    /**
     * Wires the chat UI inside v, using the activity for settings and views; any exception is
     * printed and the rest of the wiring is skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initChat(View v, final Activity activity) {
        try {
            if (settings == null) {
                settings = AppSettings.getInstance(activity);
            }

            rootLayout = v.findViewById(R.id.recycler_layout);
            registerKeyboardListener();

            // The sheet starts hidden; showChat is the only path in this class that expands it.
            bottomSheetBehavior = (LockableBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetView);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // Capturing the callbacks for bottom sheet
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                    // The overlay fades with the sheet: offset 1 when expanded gives full opacity.
                    overlay.setVisibility(View.VISIBLE);
                    overlay.setAlpha(slideOffset);
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:

                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            // The launcher reappears only if setChatEnabled has not disabled it.
                            if (chatContainer.isEnabled()) {
                                chatContainer.setVisibility(View.VISIBLE);
                            }

                            // Closing detaches the overlay click handler and locks dragging, so a
                            // hidden sheet cannot be pulled open.
                            overlay.setOnClickListener(null);
                            overlay.setClickable(false);
                            bottomSheetBehavior.setDraggingEnabled(false);
                            bottomSheetView.setVisibility(View.GONE);
                            break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                            // A user drag is immediately turned back into expanded, so the sheet
                            // closes only through the overlay, the close button or hideChat.
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            break;
                    }
                }

            });
            // The detector is used only to tell a single tap from other touches; onTouchEvent
            // returns true on tap up.
            final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            // Always returns true, so the container consumes every touch event, including offline
            // ones that only show a toast.
            chatContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (AppSettings.isNetworkAvailable(getBaseContext())) {
                        try {
                            // get the current registered Fragment
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                            if (fragment instanceof CustomerInformationFragment) {
                                ((CustomerInformationFragment) fragment).clearResidentialErrorMessages();
                            } else if (fragment instanceof ConfigHolder) {
                                ((ConfigHolder) fragment).clearErrorMessages();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!webLoaded) {
                            webLoaded = true;
                            progressBar = new ProgressBar(activity);
                            // The WebView may already belong to another parent, so it is detached
                            // before being added to rootLayout.
                            webView = CustomWebview.getInstance(activity);
                            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            if (webView.getParent() != null) {
                                ((ViewGroup) webView.getParent()).removeView(webView);
                            }
                            rootLayout.addView(webView, webViewLayoutParams);
                            if (progressBar.getParent() != null) {
                                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                            }
                            // A 100 by 100 pixel spinner centred over the WebView, hidden until
                            // loading progress arrives.
                            RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(100, 100);
                            progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            rootLayout.addView(progressBar, progressBarLayoutParams);
                            progressBar.setVisibility(View.GONE);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                                    super.onReceivedError(view, request, error);

                                }
                            });
                            webView.setWebChromeClient(new WebChromeClient() {

                                @Override
                                public void onCloseWindow(WebView window) {
                                    super.onCloseWindow(window);
                                    // When the page closes its window, cookies and the
                                    // CustomWebview state are cleared before the page is reloaded.
                                    clearCookies(activity);
                                    webView.reload();
                                }

                                @Override
                                public void onProgressChanged(WebView view, int progress) {
                                    // Progress 50 shows the spinner; 99 or 100 hides it.
                                    if (progress >= 99) { // progress bar is hidden once loading is nearly done
                                        progressBar.setVisibility(View.GONE);

                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);

                                    }
                                }
                            });
                        }
                        if (gestureDetector.onTouchEvent(event)) {
                            // Only a completed tap on a non-expanded sheet opens it; other
                            // gestures are swallowed.
                            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                showChat();
                                if (fullHeight == 0) {
                                    fullHeight = bottomSheetView.getHeight();
                                }
                            }
                        }
                        return true;
                    }
                    // Offline touches skip the WebView setup and the sheet entirely.
                    Toast.makeText(getBaseContext(), getString(R.string.api_error_toast), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            // reference to chat close button
            ImageView closeChat = v.findViewById(R.id.closeChat);
            // The close button takes the same path as any other hideChat call.
            closeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideChat();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the sheet to the full screen width and 75 percent of the screen height, and stores the
     * activity for later use.
     */
    private void updateSheetHeight(Activity activity) {
        try {
            this.activity = activity;
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            int realWidth = displaymetrics.widthPixels;
            int realHeight = displaymetrics.heightPixels;
            // Integer division truncates first: a 1920 px screen gives 19 * 75 = 1425 px rather
            // than 1440.
            int sheetHeight = (realHeight / 100) * 75;
            ViewGroup.LayoutParams params = bottomSheetView.getLayoutParams();
            params.height = sheetHeight;
            params.width = realWidth;
            // Kept so the keyboard listener can restore this height when the keyboard closes.
            fullHeight = sheetHeight;
            bottomSheetView.setLayoutParams(params);
            AppLogger.info("LOG_TAG", "realWidth: " + realWidth + " realHeight: " + realHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChat() {
        // The sheet must be visible before it expands; the state callback makes it GONE again on
        // hide.
        bottomSheetView.setVisibility(android.view.View.VISIBLE);
        bottomSheetBehavior.setDraggingEnabled(true);
        // Register the overlay click listener
        bindOverlayClick();
        // Expanding fires onSlide, which shows the overlay; the overlay click bound just above
        // then closes the sheet.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        registerKeyboardListener();
    }

    private void bindOverlayClick() {
        // Tapping outside the sheet hides the keyboard first, then hides the sheet; the
        // STATE_HIDDEN callback repeats the listener cleanup.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                overlay.setOnClickListener(null);
                overlay.setClickable(false);
            }
        });
    }

    /**
     * Called by onCreate before setupData, with the same saved state.
     */
    abstract protected void setupViews(Bundle savedInstanceState);

    abstract protected void setupData(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that arrives on a task which already has a root finishes this
        // copy, leaving the existing task in front.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setupViews(savedInstanceState);
        setupData(savedInstanceState);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedState, PersistableBundle persistentState) {
        // This overload is only called for activities that persist across reboots; it adds a
        // "saved" flag before the superclass stores its state.
        savedState.putBoolean("saved", true);
        super.onSaveInstanceState(savedState, persistentState);
    }

    /**
     * popBackStack is asynchronous, so the count and the entries read in the loop stay as they
     * were when the loop began; exceptions are printed and ignored.
     */
    public void popAllBackStack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds fragment to container resId, using the tag only when it is non-empty. The tag also
     * names the back stack entry, and a commit that throws, for example after state is saved, is
     * printed and ignored.
     */
    protected final void addFragment(int resId, Fragment fragment, String fragmentTag, boolean addToBackStack) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AppSettings settings = AppSettings.getInstance(getApplicationContext());
            if (!settings.isNullOrEmpty(fragmentTag)) {
                ft.add(resId, fragment, fragmentTag);
            } else {
                ft.add(resId, fragment);
            }
            if (addToBackStack) {
                ft.addToBackStack(fragmentTag);
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addFragment but replaces whatever is in resId instead of stacking on top.
     */
    protected final void showFragment(int resId, Fragment fragment, String fragmentTag, boolean addToBackStack) {
        try {
            // The same tag and failure rules as addFragment apply.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AppSettings settings = AppSettings.getInstance(getApplicationContext());
            if (!settings.isNullOrEmpty(fragmentTag)) {
                ft.replace(resId,
                        fragment, fragmentTag);
            } else {
                ft.replace(resId, fragment);
            }
            if (addToBackStack) {
                ft.addToBackStack(fragmentTag);
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void popFragment(int resId) {
        try {
            // Does nothing when the back stack is empty. Otherwise it removes the fragment shown
            // in resId and then pops the top entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(getSupportFragmentManager().findFragmentById(resId));
                ft.commit();
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Call once the chat views are set. Non-retail screens hide all three chat views; retail
     * screens with chat off hide the launcher and sheet but leave the overlay alone.
     */
    public void setupChat(boolean isBase, Activity activity, boolean isRetail) {
        // Runs first so that activity and fullHeight are set before initChat needs them.
        updateSheetHeight(activity);
        settings = AppSettings.getInstance(activity);
        // A missing key falls back to "false"; parseBoolean accepts only "true" in any letter
        // case.
        chatEnabled = Boolean.parseBoolean(settings.getString(activity, String.valueOf(ConfigKey.CHAT_SHOW_RETAIL), "false"));
        if (!isRetail) {
            chatContainer.setVisibility(View.GONE);
            bottomSheetView.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        } else {
            if (chatEnabled) {
                if (isBase) {
                    // Only base screens start the chat with no cookies.
                    clearCookies(activity);
                }
                initChat(bottomSheetView, activity);
            } else {
                chatContainer.setVisibility(View.GONE);
                bottomSheetView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets CustomWebview and then removes all WebView cookies by the API the platform supports.
     */
    public static void clearCookies(Context context) {
        CustomWebview.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            AppLogger.debug("tag", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            // On API 22 and above, removal runs asynchronously with no callback, and flush writes
            // the cookie store to disk.
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            AppLogger.debug("hgh", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            // Older platforms need CookieSyncManager to wrap the removal and push it to storage
            // with sync.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Watches layout changes of the content view's first child and resizes the sheet when the soft
     * keyboard opens or closes.
     */
    public void registerKeyboardListener() {
        try {
            final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    // Recomputed on each layout because the display metrics can change, for
                    // example after a configuration change.
                    final int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, keyboardThresholdDp,
                            contentView.getResources().getDisplayMetrics());
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    // the part of the root view not covered by the visible frame is taken as the keyboard
                    keyboardHeight = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                    final boolean keyboardOpen = keyboardHeight >= threshold;
                    // Repeated layouts in the same state, including the one triggered by the
                    // resize below, return here and do not loop.
                    if (keyboardOpen == ChatSheetActivity.this.keyboardOpen) {
                        AppLogger.debug("Keyboard state", "Ignoring global layout change...");
                        return;
                    }
                    ChatSheetActivity.this.keyboardOpen = keyboardOpen;
                    // dragging is disabled whenever the keyboard state changes
                    bottomSheetBehavior.setDraggingEnabled(false);
                    ViewGroup.LayoutParams params = bottomSheetView.getLayoutParams();
                    // The open sheet takes the keyboard's height, and the closed sheet returns to
                    // fullHeight.
                    params.height = keyboardOpen ? keyboardHeight : fullHeight;
                    bottomSheetView.setLayoutParams(params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideChat() {
        //Common method to implement any logic required
        // everything common to clicking on the modal Close button should be called here
        hideKeyboard();
        // Hiding fires the STATE_HIDDEN callback, which locks dragging and removes the overlay
        // click.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void hideKeyboard() {
        try {
            View v = getCurrentFocus();
            // With no focused view there is no window token, so nothing is hidden.
            if (v != null) {
                InputMethodManager im = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no fragment occupies resId.
     */
    protected Fragment getFragment(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);
    }

    public void setChatEnabled(boolean value) {
        // Has no effect unless the chat flag read in setupChat was true.
        if (chatEnabled) {
            if (value) {
                // Enabling while the sheet is expanded leaves the launcher as it is.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    return;
                }
                chatContainer.setEnabled(true);
                chatContainer.setClickable(true);
                chatContainer.setVisibility(View.VISIBLE);
            } else {
                hideChat();
                // The launcher is disabled after hideChat so that the STATE_HIDDEN callback, which
                // re-shows it only when enabled, leaves it gone.
                chatContainer.setEnabled(false);
                chatContainer.setClickable(false);
                chatContainer.setVisibility(View.GONE);
            }
        }
    }
}
