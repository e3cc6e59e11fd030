/*
 * Tests of MediaPlayActivity that use raise, until, shown and activity inherited from
 * ChatTestBase. The first test sends a picture through the chat's photo picker and waits for its
 * upload record. It then opens the viewer from a sticky MessageList pointed at that record and
 * waits until the image is decoded. The second test sends a picture and then a video, and checks
 * that tapping the video row gives the viewer an index that selects the video. The NATIVE graphics
 * mode lets real bitmaps be produced.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.ChatUI.ui.activity.MediaPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

/** J17: the media viewer shows a picture that was uploaded, from the file server, and opens at a tapped video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayActivityTest extends ChatTestBase {

    @Test
    public void showsAnUploadedPictureFromTheFileServer() throws Exception {
        raise("110");
        // The photo path runs with the external storage write permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The nanoTime suffix keeps the file name unique, so the upload record found below belongs
        // to this run.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seen" + System.nanoTime() + ".png");
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), picture.toPath());
        activity.findViewById(R.id.layout_photo).performClick();
        // Idling the main looper lets the click's posted work start the picker before its intent
        // is read back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chat treats an answer to the started picker with RESULT_OK and the file's URI as the
        // chosen picture.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // These are the server's upload records. Each holds originalFileName and, once stored,
        // webUrl.
        Map<String, Map<String, Object>> files = Stubs.state("Uploads", "FILES");
        // A one-element array lets the lambda hand out the URL it finds. Because of the && order,
        // webUrl is only captured from the record whose name matches.
        String[] webUrl = new String[1];
        until(() -> files.values().stream().anyMatch(f -> picture.getName().equals(f.get("originalFileName"))
                && (webUrl[0] = (String) f.get("webUrl")) != null));

        // Two images are used, with the uploaded one at index 1, so opening at index 1 must show
        // it and not the first image.
        MessageInfo other = new MessageInfo();
        other.setMsgType(MessageInfo.MsgTypeImage);
        other.setImageUrl("upload/none.png");
        MessageInfo uploaded = new MessageInfo();
        uploaded.setMsgType(MessageInfo.MsgTypeImage);
        uploaded.setImageUrl(webUrl[0]);
        MessageList list = new MessageList();
        list.setItems(Arrays.asList(other, uploaded));
        list.setIndex(1);
        // The expected URI below is built as resourceUrl followed by imageUrl.
        list.setResourceUrl("http://media.example:37809/");
        // The list is posted sticky before the viewer is built, so the viewer can pick it up while
        // it is created.
        EventBus.getDefault().postSticky(list);
        MediaPlayActivity viewer = Robolectric.buildActivity(MediaPlayActivity.class,
                new Intent().putExtra("title", "服务照片")).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.media_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("服务照片", viewer.getSupportActionBar().getTitle());
        Uri shown = Uri.parse("http://media.example:37809/" + webUrl[0]);
        // The picture counts as shown once Fresco's bitmap memory cache holds the full URI.
        Stubs.idleMainLooperUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(shown), 15000);
        // The last child of the pager must be a SimpleDraweeView.
        assertEquals(SimpleDraweeView.class, pager.getChildAt(pager.getChildCount() - 1).getClass());
    }

    @Test
    public void aTappedVideoOpensTheViewerAtThatVideo() throws Exception {
        raise("110");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scene.png");
        // REPLACE_EXISTING is needed because the fixed name may already exist in the files
        // directory from another run.
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // 4096 zero bytes give the clip a non-empty file to send.
        Files.write(clip.toPath(), new byte[4096]);
        // The picture is sent first, then the video, each through its own picker button. The video
        // becomes the third row shown and the second media item.
        for (File picked : new File[]{picture, clip}) {
            activity.findViewById(picked == clip ? R.id.layout_video : R.id.layout_photo).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        assertEquals("[视频] clip.mp4", shown().get(2));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_list);
        // Row 2 is bound by hand and its message text is clicked, as a tap on the video message
        // would be.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 2);
        row.itemView.findViewById(R.id.message_text).performClick();
        assertEquals(MediaPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The viewer receives the media as a sticky MessageList. Its index must be 1 and must
        // select the video, which comes after the picture.
        MessageList media = EventBus.getDefault().getStickyEvent(MessageList.class);
        assertEquals(MessageInfo.MsgTypeVideo, media.getItems().get(media.getIndex()).getMsgType());
        assertEquals(1, media.getIndex());
    }
}
