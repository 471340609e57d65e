/*
 * Shows a network error screen with exit and retry buttons. Callers build the launching intent
 * with getNetworkErrorActivityIntent, which stores an error message of the form code|message and
 * clears the task; on creation the screen sets up its toolbar and localised texts and publishes an
 * analytics view event carrying that message. Retry starts the splash screen again and finishes
 * this one, while exit only finishes.
 */
package com.quaravex.gamesshop.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.Utils;

public class NetworkErrorActivity extends RenderableActivity {

    private static final String KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Joins the code and error with a pipe: 503 with an exception whose message is "timeout" gives
     * "503|timeout"; a non-throwable error uses its string form, and a null code, error or message
     * shows as "null".
     */
    private static String createErrorMessage( Integer errorCode, Object error ) {
        StringBuilder errorMessageBuilder = new StringBuilder( String.valueOf( errorCode ) ).append( '|' );
        if (error instanceof Throwable) {
            errorMessageBuilder.append( ( (Throwable) error ).getMessage() );
        } else {
            errorMessageBuilder.append( String.valueOf( error ) );
        }

        return errorMessageBuilder.toString();
    }

    public static Intent getNetworkErrorActivityIntent( Context context, Integer errorCode, Object error ) {
        Intent intent = new Intent( context, NetworkErrorActivity.class );
        intent.putExtra( KEY_ERROR_MESSAGE, createErrorMessage( errorCode, error ) );
        // Clearing the task together with a new task leaves this screen as the only activity in
        // the back stack.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Layout and toolbar are set before super.onCreate runs; the app bar is only made visible
        // when the layout contains a toolbar.
        setContentView( R.layout.activity_network_error );

        Toolbar toolbar = findViewById( R.id.toolbar );
        if (toolbar != null) {
            findViewById( R.id.appbar ).setVisibility( View.VISIBLE );
            setSupportActionBar( toolbar );
            Utils.applyFont( toolbar, NitroApplication.getCurrentActivity().getString( R.string.TOOLBAR_FONT ) );
        }

        super.onCreate( savedInstanceState );

        TextView errorLabel = findViewById( R.id.networkError_errorLabel );
        Button exitButton = findViewById( R.id.networkErrorActivity_exitButton );
        Button tryAgainButton = findViewById( R.id.networkErrorActivity_tryAgainButton );

        errorLabel.setText( LocalizationManager.getInstance().getTranslatedStringById( R.string.networkErrorActivity_message ) );
        exitButton.setText( LocalizationManager.getInstance().getTranslatedStringById( com.quaravex.nitro.R.string.networkErrorActivity_exitButton ) );
        tryAgainButton.setText( LocalizationManager.getInstance().getTranslatedStringById( com.quaravex.nitro.R.string.networkErrorActivity_tryAgainButton ) );

        trackErrorVisit();
    }

    @Override
    public boolean isLauncherActivity() {
        return true;
    }

    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById( R.string.main_title );
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return false;
    }

    public void onExitClick( View view ) {
        super.finish();
    }

    /**
     * Restarts from the splash screen and closes this one.
     */
    public void onTryAgainClick( View view ) {
        startActivity( SplashActivity.getSplashActivityIntent( this ) );

        super.finish();
    }

    private void trackErrorVisit() {
        // Falls back to "unknown error" when the extra is missing or empty, as when the activity
        // was not started through getNetworkErrorActivityIntent.
        String errorMessage = getIntent().getStringExtra( KEY_ERROR_MESSAGE );
        if (TextUtils.isEmpty( errorMessage )) {
            errorMessage = "unknown error";
        }

        AnalyticsExtensionsKt.publish( AppEventFactory.create( app.analytics2.EventType.View, null, "Error", "Error Page", errorMessage, bundle -> kotlin.Unit.INSTANCE ), 1 );
    }
}
