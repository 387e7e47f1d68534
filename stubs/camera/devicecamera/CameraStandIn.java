/*
 * Stand-in for the camera device under Robolectric, for the tests and the example host. Robolectric's
 * own camera is a bare shadow; this one is a phone's back camera: sensor turned 90 degrees, preview
 * and video sizes up to 1280x720, flash off or torch, and camcorder profiles. It feeds the pictures a
 * test makes into the CameraView a screen holds, as NV21 preview frames through Robolectric's shadow
 * camera: the picture is what the user sees, so it is scaled to the preview and turned to the sensor,
 * and the torch, when on, lights it up. While CameraView records a clip, each frame adds one byte to
 * the clip, its mean grey value; at the recorder's maximum duration (frames count 1/30 s each) the
 * clip is written to the recorder's output file and the recorder reports that the duration is
 * reached, as a device's does. When the screen processes frames, feed returns once the screen's
 * frame processors have taken the frame.
 */
package devicecamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.otaliastudios.cameraview.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    public static final int SENSOR_ORIENTATION = 90;
    private static final String SIZES = "640x480,1280x720";
    private static final int TORCH_LIGHT = 60;

    private static final Map<MediaRecorder, ByteArrayOutputStream> clips = new IdentityHashMap<>();
    private static final Map<CameraView, AtomicInteger> processedFrames = new WeakHashMap<>();

    /** Puts the camera into the device, with its profiles, and grants the camera permission. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = SENSOR_ORIENTATION;
        ShadowCamera.addCameraInfo(0, info);
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P}) {
            boolean low = quality == CamcorderProfile.QUALITY_LOW || quality == CamcorderProfile.QUALITY_480P;
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(10, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
                    low ? 640 : 1280, low ? 480 : 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("video-size-values") == null) {
            parameters.set("preview-size-values", SIZES);
            parameters.set("video-size-values", SIZES);
            parameters.set("flash-mode-values", "off,torch");
            parameters.set("flash-mode", "off");
        }
        return parameters;
    }

    /** The camera that the view's engine holds, once it previews; else null. */
    public static Camera previewing(CameraView view) {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraEngine"), "mCamera");
        return camera != null && shadowOf(camera).isPreviewing() ? camera : null;
    }

    /**
     * Makes the view's preview texture available, as the window would, and waits until the camera
     * previews.
     */
    public static Camera open(CameraView view) throws InterruptedException {
        TextureView textureView = find(view);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        for (int i = 0; i < 1000 && previewing(view) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (previewing(view) == null) {
            throw new IllegalStateException("The camera did not start its preview");
        }
        return previewing(view);
    }

    private static TextureView find(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the camera the scene, a picture as the user sees it: one preview frame, and one frame of
     * the clip being recorded, if any. False when the camera does not preview.
     */
    public static boolean feed(CameraView view, Bitmap scene) throws IOException, InterruptedException {
        Camera camera = previewing(view);
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        Bitmap upright = Bitmap.createScaledBitmap(scene, height, width, false);
        int[] pixels = new int[width * height];
        upright.getPixels(pixels, 0, height, 0, 0, height, width);
        int light = "torch".equals(camera.getParameters().getFlashMode()) ? TORCH_LIGHT : 0;
        byte[] nv21 = new byte[width * height * 3 / 2];
        long sum = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The sensor is turned 90 degrees: its pixel (x, y) is the upright (height-1-y, x).
                int color = pixels[x * height + (height - 1 - y)];
                int r = Math.min(255, (color >> 16 & 0xff) + light);
                int g = Math.min(255, (color >> 8 & 0xff) + light);
                int b = Math.min(255, (color & 0xff) + light);
                int luma = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                nv21[y * width + x] = (byte) luma;
                sum += luma;
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    nv21[chroma] = (byte) Math.max(0, Math.min(255, Math.round(0.5 * r - 0.4187 * g - 0.0813 * b + 128)));
                    nv21[chroma + 1] = (byte) Math.max(0, Math.min(255, Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b + 128)));
                }
            }
        }
        List<?> processors = ReflectionHelpers.getField(view, "mFrameProcessors");
        AtomicInteger processed = processors.isEmpty() ? null : processedFrames.computeIfAbsent(view, v -> {
            AtomicInteger count = new AtomicInteger();
            v.addFrameProcessor(frame -> count.incrementAndGet());
            return count;
        });
        int before = processed == null ? 0 : processed.get();
        shadowOf(camera).invokePreviewCallback(nv21);
        for (int i = 0; i < 500 && processed != null && processed.get() == before; i++) {
            Thread.sleep(10);
        }
        record(view, (byte) (sum / (width * height)));
        return true;
    }

    private static void record(CameraView view, byte frame) throws IOException {
        Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraEngine"), "mVideoRecorder");
        MediaRecorder mediaRecorder = recorder == null ? null : ReflectionHelpers.getField(recorder, "mMediaRecorder");
        if (mediaRecorder == null) {
            return;
        }
        ShadowMediaRecorder shadow = Shadow.extract(mediaRecorder);
        if (shadow.getState() != ShadowMediaRecorder.STATE_RECORDING) {
            return;
        }
        ByteArrayOutputStream clip = clips.computeIfAbsent(mediaRecorder, r -> new ByteArrayOutputStream());
        clip.write(frame);
        if (shadow.getMaxDuration() > 0 && clip.size() * 1000L / 30 >= shadow.getMaxDuration()) {
            clips.remove(mediaRecorder);
            try (FileOutputStream out = new FileOutputStream(shadow.getOutputPath())) {
                clip.writeTo(out);
            }
            shadow.getInfoListener().onInfo(mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        }
    }
}
