/*
 * Reads package data through Core.nativeActivityContext, so every method needs that context to be
 * set first: the version name, the user-visible application label, and a build string taken from
 * manifest meta-data.
 */
package com.garnolia.brainlib.core_android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Application {
    public static String getPackageVersionName( )
        throws android.content.pm.PackageManager.NameNotFoundException {
        // Unlike the other two methods, a failed lookup is thrown to the caller here instead of
        // being handled.
        return Core.nativeActivityContext.getPackageManager( ).getPackageInfo( Core.nativeActivityContext.getPackageName( ), 0 ).versionName;
    }

    public static String getProductName( ) {
        PackageManager pm = Core.nativeActivityContext.getPackageManager( );
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( Core.nativeActivityContext.getApplicationInfo( ).packageName, 0 );
        }
        catch( final PackageManager.NameNotFoundException e ) {
            ai = null;
        }
        // Falls back to the fixed label "Unknown" when the package lookup fails.
        return (String)( ai != null ? pm.getApplicationLabel( ai ) : "Unknown" );
    }


    /**
     * Loads the git hash from the manifest meta-data.
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static String getBuildVersion( )
        throws android.content.pm.PackageManager.NameNotFoundException {
        String versionString = "000";
        try {
            PackageManager packageManager = Core.nativeActivityContext.getPackageManager( );
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo( Core.nativeActivityContext.getPackageName( ), PackageManager.GET_META_DATA );
            Bundle bundle = applicationInfo.metaData;
            // Yields null when meta-data exists but has no git_hash key; when the app has no
            // meta-data at all, bundle is null, and the NullPointerException caught below makes
            // the result an empty string.
            versionString = bundle.getString( "git_hash" );
        } catch( PackageManager.NameNotFoundException e ) {
            // On a failed lookup versionString keeps its initial value and that value is returned.
            Log.e( "Application", "Failed to load meta-data, NameNotFound: " + e.getMessage( ) );
        } catch( NullPointerException e ) {
            Log.e( "Application", "Failed to load meta-data, NullPointer: " + e.getMessage( ) );
            versionString = "";
        }
        return versionString;
    }
}
