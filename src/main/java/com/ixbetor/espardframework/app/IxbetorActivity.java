/*
 * A base activity that every screen extends: it sets the content layout returned by the subclass,
 * binds views with ButterKnife, applies status-bar settings, and reports the signed-in user and
 * the screen to Firebase Analytics. On each resume it hands itself to DataManagement. It also
 * offers helpers to colour the status bar and to read intent extras.
 */
package com.ixbetor.espardframework.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.ixbetor.espardframework.helpers.DataManagement;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.amirs.JSON;

public abstract class IxbetorActivity extends AppCompatActivity
{

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Clears translucency before the layout is set; the subclass's own choice is applied after
        // binding.
        setStatusBarTranslucent(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The layout id comes from the subclass, and ButterKnife must bind after it so the
        // annotated views exist.
        setContentView(getContentLayoutId());
        ButterKnife.bind(this);
        setStatusBarTranslucent( getStatusBarTranslucent() );
        // Analytics user properties and the user id are set only when DataManagement has stored
        // user info.
        JSON user = DataManagement.getInstance().getUserInfo();
        if(user != null)
        {
            mFirebaseAnalytics.setUserProperty("mobile", user.key("mobile").stringValue());
            mFirebaseAnalytics.setUserProperty("userId", user.key("id").stringValue());
            mFirebaseAnalytics.setUserProperty("userGender", user.key("gender").stringValue());
            mFirebaseAnalytics.setUserProperty("userDob", user.key("birthDate").stringValue());
            mFirebaseAnalytics.setUserId(user.key("id").stringValue());
        }
        // Reports the concrete subclass name as both the screen name and the screen class.
        mFirebaseAnalytics.setCurrentScreen(this, getClass().getName(), getClass().getName());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hands this activity to DataManagement each time it returns to the foreground.
        DataManagement.getInstance(this);
    }

    /**
     * Subclasses override this to return true for a translucent status bar.
     */
    public boolean getStatusBarTranslucent()
    {
        return false;
    }

    protected void setStatusBarTranslucent(boolean makeTranslucent)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
        {
            if (makeTranslucent)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Does nothing below Lollipop; the bar ends up with the darkened colour because that call
     * comes last.
     */
    public void setStatusBarColor(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(color);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darker(color, 0.85f));
        }
    }

    /**
     * Scales each RGB channel and keeps alpha; with factor 0.85, 0xFF804020 becomes red 108, green
     * 54, blue 27, since 128*0.85 = 108.8 truncates to 108.
     */
    private int darker (int color, float factor)
    {
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }

    public IxbetorActivity getActivity()
    {
        return this;
    }

    /**
     * Returns null both when the intent has no extras and when the key is absent.
     */
    public Object getExtra(String key)
    {
        Object object = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(key))
        {
            object = bundle.get(key);
        }
        return object;
    }

    /**
     * @return A layout id to be used for  {@link AppCompatActivity#setContentView(int)}.
     */
    @LayoutRes
    protected abstract int getContentLayoutId();
}
