/*
 * Gives native code static access to device facts, paths, locale, URL and store handling, and
 * dialogs, using the context saved by BrainlibApplication.onCreate for lookups and
 * BrainlibActivity.instance for anything that starts activities or shows UI. Methods that start
 * activities or build dialogs post their work with runOnUiThread, so they can be called from any
 * thread and return before the work runs. Store links choose between two storefronts by asking
 * native IsAmazon, and fall back to a web URL when no app handles the store scheme.
 */
package com.garnolia.brainlib.core_android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.jni_helper.NativeRunnable;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressWarnings( "UnusedDeclaration" )
public final class  Core {

    /**
     * Set by BrainlibApplication.onCreate to the application object; every method here that reads
     * resources, packages or paths needs it to be set first.
     */
    public static Context nativeActivityContext;

    public static void setNativeActivityContext( Context context ) {
        nativeActivityContext = context;
    }

    public static String getDocumentsPath( ) {
        // getDir creates the private "Documents" directory when it is missing.
        return nativeActivityContext.getDir( "Documents", Context.MODE_PRIVATE ).getAbsolutePath( );
    }

    public static String getTempPath( ) {
        return nativeActivityContext.getCacheDir( ).getPath( );
    }

    public static boolean getIsTablet( ) {
        // True for the large and extra-large screen-size buckets; the orientation code uses it to
        // decide whether upside-down portrait is allowed.
        return ( nativeActivityContext.getResources( ).getConfiguration( ).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenSize( ) {
        // Returns the raw screen-size bucket constant of Configuration, not a measurement.
        return nativeActivityContext.getResources( ).getConfiguration( ).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getDensity( ) {
        return nativeActivityContext.getResources( ).getDisplayMetrics( ).densityDpi;
    }

    public static String getLanguageCode( ) {
        return Locale.getDefault( ).getLanguage( );
    }

    public static String getCountryCode( ) {
        return Locale.getDefault( ).getCountry( );
    }

    public static String getLocaleCode( ) {
        return Locale.getDefault( ).toString( );
    }

    public static String getSystemVersionString( ) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the maker, for example maker "Maker" with model "Maker Z" gives "Maker Z",
     * while model "Z" gives "Maker Z"; the check is case-sensitive.
     */
    public static String getDeviceName( ) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if( model.startsWith( manufacturer ) ) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Counts the sysfs entries named cpu followed by digits, so entries such as cpufreq are not
     * counted; when the directory cannot be listed, listFiles yields null, the exception is
     * caught, and 1 is returned.
     */
    public static int getCpuCount( ) {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept( File pathname ) {
                if( Pattern.matches( "cpu[0-9]+", pathname.getName( ) ) ) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File( "/sys/devices/system/cpu/" );
            File[] files = dir.listFiles( new CpuFilter( ) );
            return files.length;
        } catch( Exception e ) {
            return 1;
        }

    }

    private Core( ) {
    }

    public static boolean CanOpenUrl( String url ) {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        PackageManager packageManager = nativeActivityContext.getPackageManager( );
        // resolveActivity returns null when no installed activity can view this URI, which makes
        // the result false.
        ResolveInfo info = packageManager.resolveActivity( intent, 0 );
        return ( info != null );
    }

    public static void openUrl( final String url ) {
        // Opens the URL in the app's own WebViewActivity, passing the URI as the intent data.
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override public void run( ) {
                Intent intent = new Intent( nativeActivityContext, WebViewActivity.class );
                intent.setData( Uri.parse( url ) );
                BrainlibActivity.instance.startActivity( intent );
            }
        } );
    }

    /**
     * Tries an external viewer first; when no activity handles the URI, it opens a fixed support
     * page in the in-app web view instead.
     */
    public static void openUrlExternally( final String url ) {
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override public void run( ) {
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( url ) );
                try {
                    BrainlibActivity.instance.startActivity( intent );
                } catch( ActivityNotFoundException e ) {
                    Core.openUrl( "http://www.gamestudio.example/support.html" );
                }
            }
        } );
    }

    public static native boolean IsAmazon( );


    public static void moreGarnoliaGames( ) {
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override
            public void run( ) {
                // Shows a fixed publisher listing: on the Amazon store any failure is ignored,
                // otherwise it tries the Play store app scheme and then the Play web search page.
                if( Core.IsAmazon( ) ) {
                    try {
                        BrainlibActivity.instance.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "amzn://apps/android?p=" + "com.garnolia.solitaire" + "&showAll=1") ) );
                    } catch( Exception anfe ) {
                        // nothing to do
                    }
                } else {
                    try {
                        BrainlibActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:Sample Games") ) );
                    } catch( android.content.ActivityNotFoundException anfe ) {
                        BrainlibActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                           Uri.parse( "http://play.google" +
                                                                                      ".com/store/apps/search?q=pub:Sample Games" ) ) );
                    }
                }
            }
        } );
    }

    /**
     * Delegates to the activity, which posts the window-flag change to the main thread.
     */
    public static void keepScreenAwake( boolean doKeepAwake ) {
        Log.d( "Core", "keepScreenAwake()" + doKeepAwake );
        BrainlibActivity.instance.keepScreenAwake( doKeepAwake );
    }

    public static native void fireMemoryWarning( );

    /**
     * Same storefront choice as above, but for one app's details page; only the Play path has a
     * web fallback.
     */
    public static void openAppStorePage( final String appPackageName ) {
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override public void run( ) {
                if( Core.IsAmazon( ) ) {
                    try {
                        BrainlibActivity.instance
                            .startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName ) ) );
                    } catch( Exception anfe ) {
                        // nothing to do
                    }
                } else {
                    try {
                        BrainlibActivity.instance.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) ) );
                    } catch( android.content.ActivityNotFoundException anfe ) {
                        BrainlibActivity.instance.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + appPackageName ) ) );
                    }
                }
            }
        } );
    }

    /**
     * Any package that the package manager knows counts as installed, whether or not it is
     * enabled.
     */
    public static boolean IsAppInstalled( String packageName ) {
        boolean installed;

        final PackageManager packageManager = nativeActivityContext.getPackageManager( );

        try {
            packageManager.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );
            installed = true;
        } catch( PackageManager.NameNotFoundException e ) {
            installed = false;
        }

        return installed;
    }

    /**
     * Check the device to see if Facebook is installed
     *
     * @return true if facebook installed in device
     */
    public static boolean IsFacebookAppInstalled( ) {
        // Checks two fixed package names in turn and returns true for the first that is installed
        // and enabled; a missing package moves on to the next check, and any other exception is
        // printed and gives false.
        try {
            final PackageManager packageManager = nativeActivityContext.getPackageManager( );
            ApplicationInfo info;

            try {
                info = packageManager.getApplicationInfo( "com.facebook.android", 0 );
                if( info.enabled ) {
                    return true;
                }
            } catch( PackageManager.NameNotFoundException ignored ) {
            }

            try {
                info = packageManager.getApplicationInfo( "com.facebook.katana", 0 );
                if( info.enabled ) {
                    return true;
                }
            } catch( PackageManager.NameNotFoundException ignored ) {
            }
        } catch( Exception e ) {
            e.printStackTrace( );
        }

        return false;
    }

    /**
     * Shows up to three buttons, each calling its native handler once pressed; cancelling the
     * dialog through back or an outside tap calls cancelHandler.
     */
    public static void alert( final String title,
                              final String message,
                              final String button0Text,
                              final NativeRunnable button0Handler,
                              final String button1Text,
                              final NativeRunnable button1Handler,
                              final String button2Text,
                              final NativeRunnable button2Handler,
                              final NativeRunnable cancelHandler ) {
        Log.d( "Core", "alert() " + title );
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override
            public void run( ) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder( BrainlibActivity.instance );
                dialog.setTitle( title );
                dialog.setMessage( message );
                dialog.setCancelable( true );
                dialog.setOnCancelListener( new DialogInterface.OnCancelListener( ) {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        cancelHandler.run( );
                    }
                } );
                // Button 0 appears only when its text is non-empty, while buttons 1 and 2 appear
                // whenever their text is non-null.
                if( button0Text.length( ) > 0 ) {
                    dialog.setPositiveButton( button0Text, new DialogInterface.OnClickListener( ) {
                        @Override public void onClick( DialogInterface dialog, int id ) {
                            button0Handler.run( );
                        }
                    } );
                }
                if( button1Text != null ) {
                    dialog.setNeutralButton( button1Text, new DialogInterface.OnClickListener( ) {
                        @Override public void onClick( DialogInterface dialog, int id ) {
                            button1Handler.run( );
                        }
                    } );
                }
                if( button2Text != null ) {
                    dialog.setNegativeButton( button2Text, new DialogInterface.OnClickListener( ) {
                        @Override public void onClick( DialogInterface dialog, int id ) {
                            button2Handler.run( );
                        }
                    } );
                }

                dialog.show( );
            }
        } );
    }
}
