/*
 * Tests Telephony's mail helpers under Robolectric: each call should start a chooser wrapping a
 * SENDTO mail intent, and the tests unwrap it to check the address, subject, body and optional
 * attachment.
 */
package com.garnolia.brainlib.Telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garnolia.brainlib.core_android.BrainlibActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class TelephonyTest {
    private BrainlibActivity activity;

    @Before public void startGame( ) {
        activity = Robolectric.buildActivity( BrainlibActivity.class ).setup( ).get( );
    }

    /**
     * Takes the next intent the game activity started, requires it to be a chooser and returns the
     * mail intent it wraps; each call consumes one started intent.
     */
    private Intent chosenMail( ) {
        Intent chooser = shadowOf( activity ).getNextStartedActivity( );
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction( ) );
        return chooser.getParcelableExtra( Intent.EXTRA_INTENT );
    }

    @Test public void emailAttachesTheWrittenFile( ) throws Exception {
        Telephony.email( "player@example.org", "Report", "Body", "report.txt", "attached text" );
        Intent mail = chosenMail( );
        assertEquals( Intent.ACTION_SENDTO, mail.getAction( ) );
        assertEquals( Uri.fromParts( "mailto", "player@example.org", null ), mail.getData( ) );
        assertEquals( "Report", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "Body", mail.getStringExtra( Intent.EXTRA_TEXT ) );
        // The attachment is expected at the root of external storage under the given name, holding
        // exactly the given text.
        File file = new File( Environment.getExternalStorageDirectory( ), "report.txt" );
        assertEquals( Uri.fromFile( file ), mail.getParcelableExtra( Intent.EXTRA_STREAM ) );
        assertEquals( "attached text", new String( Files.readAllBytes( file.toPath( ) ) ) );
    }

    @Test public void emailWithoutBothNameAndTextHasNoAttachment( ) {
        // A file name with null text writes no file and sets no stream extra.
        Telephony.email( "player@example.org", "Report", "Body", "report.txt", null );
        assertNull( chosenMail( ).getParcelableExtra( Intent.EXTRA_STREAM ) );
        assertFalse( new File( Environment.getExternalStorageDirectory( ), "report.txt" ).exists( ) );

        Telephony.emailNoToAddress( "Report", "Body" );
        Intent mail = chosenMail( );
        // With no To address the mailto URI carries an empty address, and there is still no
        // attachment.
        assertEquals( Uri.fromParts( "mailto", "", null ), mail.getData( ) );
        assertNull( mail.getParcelableExtra( Intent.EXTRA_STREAM ) );
    }
}
