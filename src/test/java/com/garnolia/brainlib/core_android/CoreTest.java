/*
 * Robolectric tests of Core's device queries, URL and store launching, package checks and alert
 * dialogs, plus OSView's display metrics and Application's manifest values. Each test starts a
 * fresh game activity after resetting ShadowCore, which supplies the native store flag and counts
 * native memory warnings. Intents and dialogs are read only after the main looper is idled, since
 * that work is queued on the main thread.
 */
package com.garnolia.brainlib.core_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jni_helper.NativeRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import stubs.ShadowCore;

@RunWith( RobolectricTestRunner.class )
public class CoreTest {
    private android.app.Application app;
    private BrainlibActivity activity;

    @Before public void startGame( ) {
        ShadowCore.amazon = false;
        ShadowCore.memoryWarnings = 0;
        app = RuntimeEnvironment.getApplication( );
        activity = Robolectric.buildActivity( BrainlibActivity.class ).setup( ).get( );
    }

    /**
     * Runs queued main-thread work first so that a posted startActivity is visible, then takes and
     * removes the next started intent.
     */
    private Intent nextStarted( ) {
        shadowOf( Looper.getMainLooper( ) ).idle( );
        return shadowOf( activity ).getNextStartedActivity( );
    }

    /**
     * Registers a resolver for a VIEW intent on this exact URL, which is what makes the URL count
     * as openable.
     */
    private void resolves( String url ) {
        shadowOf( app.getPackageManager( ) ).addResolveInfoForIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ), new ResolveInfo( ) );
    }

    @Test public void lowMemoryReachesTheNativeSide( ) {
        // A low-memory call on the application must reach the native fireMemoryWarning exactly
        // once.
        app.onLowMemory( );
        assertEquals( 1, ShadowCore.memoryWarnings );
    }

    @Config( qualifiers = "en-rUS-xlarge-hdpi" )
    @Test public void deviceFactsFollowTheConfiguration( ) {
        ShadowBuild.setManufacturer( "Garnolia" );
        ShadowBuild.setModel( "Tab 10" );
        // The manufacturer is prefixed to the model, but not added again when the model already
        // holds it.
        assertEquals( "Garnolia Tab 10", Core.getDeviceName( ) );
        ShadowBuild.setModel( "Garnolia Tab 10" );
        assertEquals( "Garnolia Tab 10", Core.getDeviceName( ) );

        // The documents path must already exist as a directory, and the temp path is the app cache
        // directory.
        assertTrue( new File( Core.getDocumentsPath( ) ).isDirectory( ) );
        assertEquals( app.getCacheDir( ).getPath( ), Core.getTempPath( ) );
        // xlarge makes the device a tablet with screen size 4, and hdpi gives density 240.
        assertTrue( Core.getIsTablet( ) );
        assertEquals( 4, Core.getScreenSize( ) );
        assertEquals( 240, Core.getDensity( ) );
        assertEquals( "en", Core.getLanguageCode( ) );
        assertEquals( "US", Core.getCountryCode( ) );
        assertEquals( "en_US", Core.getLocaleCode( ) );
        assertEquals( "15", Core.getSystemVersionString( ) );
        assertTrue( Core.getCpuCount( ) >= 1 );
    }

    @Config( qualifiers = "w400dp-h600dp-hdpi" )
    @Test public void displayFollowsTheMetrics( ) {
        // 400 by 600 dp at hdpi, 1.5 pixels per dp, gives 600 by 900 pixels.
        assertEquals( new Point( 600, 900 ), OSView.getFullscreenResolution( ) );
        shadowOf( ShadowDisplay.getDefaultDisplay( ) ).setXdpi( 400 );
        shadowOf( ShadowDisplay.getDefaultDisplay( ) ).setYdpi( 441 );
        // Different x and y densities yield one figure: 400 and 441 give 420.
        assertEquals( 420, OSView.getPixelsPerInch( ) );
    }

    @Test public void appInfoComesFromTheManifest( ) throws Exception {
        // Read from the manifest and resources that the test build is packaged with.
        assertEquals( "1.0", Application.getPackageVersionName( ) );
        assertEquals( "Brainlib", Application.getProductName( ) );
        assertEquals( "a1b2c3d", Application.getBuildVersion( ) );
    }

    @Test public void openUrlShowsThePageInTheWebView( ) {
        // Without a resolver for the URL, it is not openable.
        assertFalse( Core.CanOpenUrl( "https://example.org/news" ) );
        resolves( "https://example.org/news" );
        assertTrue( Core.CanOpenUrl( "https://example.org/news" ) );

        // openUrl targets the in-app WebViewActivity; building that activity from the same intent
        // shows the URL loaded in its WebView child.
        Core.openUrl( "https://example.org/news" );
        Intent intent = nextStarted( );
        assertEquals( WebViewActivity.class.getName( ), intent.getComponent( ).getClassName( ) );
        WebViewActivity page = Robolectric.buildActivity( WebViewActivity.class, intent ).setup( ).get( );
        ViewGroup content = page.findViewById( android.R.id.content );
        assertEquals( "https://example.org/news", shadowOf( (WebView)content.getChildAt( 0 ) ).getLastLoadedUrl( ) );
    }

    @Test public void openUrlExternallyFallsBackToTheSupportPage( ) {
        // With activity checking on, starting an intent that nothing resolves fails, which is what
        // sends the second URL to the fallback.
        shadowOf( app ).checkActivities( true );
        resolves( "https://example.org/news" );
        Core.openUrlExternally( "https://example.org/news" );
        assertEquals( "https://example.org/news", nextStarted( ).getDataString( ) );

        // The unresolved URL is replaced by the support page, opened in the in-app browser.
        Core.openUrlExternally( "https://example.org/nobody" );
        Intent intent = nextStarted( );
        assertEquals( WebViewActivity.class.getName( ), intent.getComponent( ).getClassName( ) );
        assertEquals( "http://www.gamestudio.example/support.html", intent.getDataString( ) );
    }

    @Test public void storePagesOpenThePlayStoreApp( ) {
        // Without activity checking every intent starts, so the market: URIs are used directly.
        Core.openAppStorePage( "com.example.game" );
        assertEquals( "market://details?id=com.example.game", nextStarted( ).getDataString( ) );
        Core.moreGarnoliaGames( );
        assertEquals( "market://search?q=pub:Sample Games", nextStarted( ).getDataString( ) );
    }

    @Test public void storePagesFallBackToTheWebWithoutAStoreApp( ) {
        // Here market: URIs have no resolver, so both calls fall back to the same target on the
        // Play web site, which is registered as resolvable above.
        shadowOf( app ).checkActivities( true );
        resolves( "http://play.google.com/store/apps/details?id=com.example.game" );
        resolves( "http://play.google.com/store/apps/search?q=pub:Sample Games" );
        Core.openAppStorePage( "com.example.game" );
        assertEquals( "http://play.google.com/store/apps/details?id=com.example.game", nextStarted( ).getDataString( ) );
        Core.moreGarnoliaGames( );
        assertEquals( "http://play.google.com/store/apps/search?q=pub:Sample Games", nextStarted( ).getDataString( ) );
    }

    @Test public void amazonBuildsOpenTheAmazonStore( ) {
        // The native amazon flag switches both calls to Amazon store URIs.
        ShadowCore.amazon = true;
        Core.openAppStorePage( "com.example.game" );
        assertEquals( "http://www.amazon.com/gp/mas/dl/android?p=com.example.game", nextStarted( ).getDataString( ) );
        Core.moreGarnoliaGames( );
        assertEquals( "amzn://apps/android?p=com.garnolia.solitaire&showAll=1", nextStarted( ).getDataString( ) );
    }

    @Test public void installedAppsAreThoseInstalledAndEnabled( ) {
        // A package counts only when it is installed and its application is enabled; the Facebook
        // check uses the com.facebook.katana package.
        assertFalse( Core.IsAppInstalled( "com.example.game" ) );
        install( "com.example.game", true );
        assertTrue( Core.IsAppInstalled( "com.example.game" ) );

        assertFalse( Core.IsFacebookAppInstalled( ) );
        install( "com.facebook.katana", false );
        assertFalse( Core.IsFacebookAppInstalled( ) );
        install( "com.facebook.katana", true );
        assertTrue( Core.IsFacebookAppInstalled( ) );
    }

    /**
     * Installs a fake package whose ApplicationInfo carries the given enabled state.
     */
    private void install( String packageName, boolean enabled ) {
        PackageInfo info = new PackageInfo( );
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo( );
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf( app.getPackageManager( ) ).installPackage( info );
    }

    @Test public void alertShowsTheGivenButtonsAndRunsTheirHandlers( ) {
        final List < String > ran = new ArrayList <>( );
        // The three labels map to the positive, neutral and negative buttons in argument order,
        // and each button runs the runnable that follows its label.
        Core.alert( "Title", "Message", "OK", new NativeRunnable( ( ) -> ran.add( "ok" ) ),
                    "Later", new NativeRunnable( ( ) -> ran.add( "later" ) ),
                    "No", new NativeRunnable( ( ) -> ran.add( "no" ) ),
                    new NativeRunnable( ( ) -> ran.add( "cancel" ) ) );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog( );
        assertEquals( "Title", shadowOf( dialog ).getTitle( ).toString( ) );
        assertEquals( "Message", shadowOf( dialog ).getMessage( ).toString( ) );
        assertEquals( "OK", dialog.getButton( DialogInterface.BUTTON_POSITIVE ).getText( ).toString( ) );
        assertEquals( "Later", dialog.getButton( DialogInterface.BUTTON_NEUTRAL ).getText( ).toString( ) );
        assertEquals( "No", dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getText( ).toString( ) );
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick( );
        dialog.getButton( DialogInterface.BUTTON_NEUTRAL ).performClick( );
        dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick( );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        assertEquals( List.of( "ok", "later", "no" ), ran );

        ran.clear( );
        // An empty first label and null others leave every button hidden, and cancelling the
        // dialog runs only the last runnable.
        Core.alert( "Title", "Message", "", null, null, null, null, null, new NativeRunnable( ( ) -> ran.add( "cancel" ) ) );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog( );
        assertEquals( View.GONE, dialog.getButton( DialogInterface.BUTTON_POSITIVE ).getVisibility( ) );
        assertEquals( View.GONE, dialog.getButton( DialogInterface.BUTTON_NEUTRAL ).getVisibility( ) );
        assertEquals( View.GONE, dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getVisibility( ) );
        dialog.cancel( );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        assertEquals( List.of( "cancel" ), ran );
    }
}
