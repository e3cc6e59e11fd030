/*
 * Checks the safe-crossing page with a front camera set up in Robolectric: starting it flashes the
 * background and records video with no microphone, and stopping it after a confirmation releases
 * the recorder and the camera and closes the page. The recorder and camera sit in private fields
 * that are read by reflection.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import com.fz.alarmer.safe.SafeCrossActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.time.Duration;

/** J28: safe crossing flashes the screen and films with the front camera, then stops. */
@RunWith(RobolectricTestRunner.class)
public class SafeCrossActivityTest {

    /**
     * Reads a private field of the page by name; getDeclaredField throws if no field has that
     * name, so a renamed field fails here.
     */
    private static Object field(SafeCrossActivity activity, String name) throws Exception {
        Field field = SafeCrossActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void itFlashesAndFilmsWithoutTheMicrophoneThenStopsAndGivesTheCameraBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A single front-facing camera at id 0, plus the camera feature flag, so the page finds a
        // camera to film with.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        SafeCrossActivity activity = Robolectric.buildActivity(SafeCrossActivity.class).setup().get();
        TextView toggle = (TextView) activity.findViewById(R.id.btn_toggle);
        toggle.performClick();
        assertEquals("停止", toggle.getText().toString());
        int first = ((ColorDrawable) activity.findViewById(R.id.activity_crosswalk).getBackground()).getColor();
        // Advancing the looper 250 ms must change the background color, showing that the flash
        // runs on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotEquals(first, ((ColorDrawable) activity.findViewById(R.id.activity_crosswalk).getBackground()).getColor());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(activity, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertNotEquals("no microphone: no sound", MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // Taken before stopping so its release can still be checked afterwards.
        Camera camera = (Camera) field(activity, "camera");

        toggle.performClick();
        // Stopping asks for confirmation; its negative button is what ends the recording here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(field(activity, "recorder"));
        assertTrue(shadowOf(camera).isReleased());
    }
}
