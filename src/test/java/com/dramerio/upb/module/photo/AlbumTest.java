/*
 * Tests the photo album under Robolectric. A parent pages through shows and opens a tapped
 * picture; the album survives being recreated; a teacher picks, publishes and deletes pictures;
 * and a manager's class list is laid out correctly. openAlbum builds the list screen with the
 * signed-in teacher's class, or none for a parent. pictures filters the album's picture views, and
 * assertOwnShows checks that recycled rows are bound to their own day. picture writes noise images
 * to app storage, and Pictures.ROWS feeds them to the picker through a registered MediaStore
 * provider. newestShowId reads the show at the head of the list, so the publish test can tell
 * whether its deletion took effect.
 */
package com.dramerio.upb.module.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.BabyPhotoResponse;
import com.dramerio.upb.fragment.PhotoFragment;
import com.dramerio.upb.module.common.activity.PicturePickerActivity;
import com.dramerio.upb.module.photo.activity.PhotoDetailActivity;
import com.dramerio.upb.module.photo.activity.PhotoListActivity;
import com.dramerio.upb.module.photo.activity.PublishActivity;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class AlbumTest extends AppTest {

    /**
     * A teacher opens the album of their own class; a parent passes an empty class_id.
     */
    private static PhotoListActivity openAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
                .putExtra("class_id", AccountManager.getInstance().isTeacher() ? AccountManager.getInstance().getTeacher().class_id : "")
                .putExtra("class_name", "");
        return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
    }

    private static List<ImageView> pictures(View root) {
        List<ImageView> pictures = findAll(root, ImageView.class);
        // Only views with the iv_pic id count, so icons and other images in the list are ignored.
        pictures.removeIf(view -> view.getId() != R.id.iv_pic);
        return pictures;
    }

    @Test
    public void parentPagesThroughTheShowsAndOpensTheTappedPicture() throws Exception {
        signInParent("13800000001");
        PhotoListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.rv_class);
        // a spacer, the three newest days (page size 3) and the more-row
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Scrolling to the more-row, the last of the five items, triggers loading of the next
        // page.
        list.scrollToPosition(4);
        // the more-row brings the last page: five days in all
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitFor(() -> true);
        // The count still reads seven after scrolling to the end, so no further page is added.
        assertEquals(7, list.getAdapter().getItemCount());

        // in a window of about one day, rows are bound again as the list scrolls: each day keeps
        // its own show, and each picture grid one spacing
        int height = list.getHeight();
        // Shrinking the list to a third of its height forces rows to be recycled and rebound while
        // scrolling.
        list.getLayoutParams().height = height / 3;
        list.requestLayout();
        // The positions run out to the end and back, so binding is checked while scrolling in both
        // directions.
        for (int position : new int[]{0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1, 0}) {
            list.scrollToPosition(position);
            waitFor(() -> true);
            assertOwnShows(list);
        }
        list.getLayoutParams().height = height;
        list.requestLayout();

        list.scrollToPosition(0);
        waitFor(() -> pictures(list).size() >= 2);
        ImageView second = pictures(list).get(1);
        ShadowActivity shadow = shadowOf(album);
        // The click is repeated inside the wait because a tap only starts an activity once the
        // picture is bound.
        waitFor(() -> {
            second.performClick();
            return shadow.peekNextStartedActivityForResult() != null;
        });
        Intent detail = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen's title is the tapped picture's day, and position 1 is its index
        // within that day.
        assertEquals("2026-12-05", detail.getStringExtra("title"));
        assertEquals(1, detail.getIntExtra("position", -1));
        PhotoDetailActivity opened = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        RecyclerView pages = opened.findViewById(R.id.rv_detail);
        // The detail pager scrolls to the tapped picture, and its two pages are that day's
        // pictures.
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /**
     * Each day's date maps to the text of its show, as the backend serves them.
     */
    private static final java.util.Map<String, String> SHOW_OF_DAY = java.util.Map.of(
            "2026-12-05", "绘画", "2026-12-04", "午餐", "2026-12-03", "早操", "2026-12-02", "手工课", "2026-12-01", "春游");

    /**
     * For each visible date, the walk climbs to the list's direct child, so the show text is
     * searched only within that date's own row.
     */
    private static void assertOwnShows(RecyclerView list) {
        for (TextView date : findAll(list, TextView.class)) {
            if (date.getId() == R.id.tv_date && date.isShown()) {
                View row = (View) date.getParent();
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                // A row rebound for another day but still showing the old show text fails here,
                // with the date as the message.
                assertNotNull(date.getText().toString(), findText(row, SHOW_OF_DAY.get(date.getText().toString())));
            }
        }
        for (RecyclerView grid : findAll(list, RecyclerView.class)) {
            if (grid.getId() == R.id.rv_images) {
                // Exactly one spacing decoration per grid; a rebind that added another would make
                // the count 2.
                assertEquals(1, grid.getItemDecorationCount());
            }
        }
    }

    @Test
    public void albumTurnedIsMadeAnewWithOneList() throws Exception {
        signInParent("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class).putExtra("class_id", "").putExtra("class_name", "");
        // recreate destroys and rebuilds the activity, as on rotation; only one list fragment may
        // end up in the content container.
        PhotoListActivity turned = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());
        RecyclerView list = turned.findViewById(R.id.rv_class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    }

    /** A picture of noise on the phone, as a camera's JPEG (name.jpg) or a PNG. */
    private static File picture(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width gives the same pixels for the same size. Random colours keep the
        // JPEG from compressing well, so 3000 by 2000 yields a file of several megabytes.
        Random random = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // The extension after the last dot, jpg or png, names the format ImageIO writes.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    private static String newestShowId() {
        Result<BabyPhotoResponse> shows = new Result<>();
        ClassRequest.getInstance().getBabyPhotos(AccountManager.getInstance().getCommonRequestParams(), shows);
        waitFor(() -> shows.finished);
        // The list comes back newest first, so index 0 is the latest show.
        return shows.value.data.list.data.get(0).id;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherPublishesTwoPicturesThenDeletesTheShow() throws Exception {
        signInTeacher("li", "teacher123");
        Application app = RuntimeEnvironment.getApplication();
        // a camera picture of about 3 MB, which is compressed, a small one, which goes up as it is,
        // and a damaged one, which can't be compressed and goes up as it is
        Pictures.ROWS.addRow(new Object[]{picture("big.jpg", 3000, 2000).getAbsolutePath(), 1, 0});
        File small = picture("small.png", 40, 40);
        Pictures.ROWS.addRow(new Object[]{small.getAbsolutePath(), 2, 0});
        File damaged = new File(app.getExternalFilesDir(null), "damaged.jpg");
        // 200 KB of random bytes is not a valid image, so it cannot be decoded for compression.
        byte[] noise = new byte[200 * 1024];
        new Random(1).nextBytes(noise);
        java.nio.file.Files.write(damaged.toPath(), noise);
        Pictures.ROWS.addRow(new Object[]{damaged.getAbsolutePath(), 3, 0});
        // Registering Pictures under the MediaStore authority makes the picker's queries read
        // these three rows.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // Without this permission the picker could not read the pictures on the phone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        RecyclerView media = publish.findViewById(R.id.rv_image);
        // Before anything is picked, the media list holds only the add tile, which opens the
        // picker.
        waitFor(() -> media.getChildCount() == 1);
        media.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        // The captured request is used twice: to build the picker, and to return its result at the
        // receiveResult call.
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        PicturePickerActivity picker = Robolectric.buildActivity(PicturePickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // the JPEG, then the PNG by a tap beside its box, then the damaged one: all three stay picked
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_check).performClick();
        // The PNG is picked through the check view rather than cb_check, which covers a tap beside
        // the box.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.check).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_check).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // All three picks are returned, including the damaged one.
        assertEquals(3, shadowOf(picker).getResultIntent().getParcelableArrayListExtra(PicturePickerActivity.MEDIAS).size());
        // the phone keeps its own pictures
        assertTrue(small.exists() && damaged.exists());
        // The picker's result is handed back to the publish screen as if the picker had returned.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.et_content)).setText("新的一天");
        // The publish button's text contains a space, so it is matched as shown.
        findText(publish.getWindow().getDecorView(), "发 布").performClick();
        waitFor(publish::isFinishing);

        // the album shows the new show, newest first, and its pictures come from the stand-in
        PhotoListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.rv_class);
        waitFor(() -> findText(list, "新的一天") != null && pictures(list).size() >= 2);
        // the publish button's word stands on one line beside its icon
        assertEquals(1, findText(album.getWindow().getDecorView(), "发布").getLineCount());
        // Waits until the log records a GET of an uploaded picture from storage, so the upload has
        // finished before ids are read.
        waitFor(() -> logged("GET ulu-upb-YOUR_APPID.cos.ap-shanghai.myqcloud.com/picture/3_"));
        String id = newestShowId();

        // The detail screen is opened by hand on the new show's id; the right navigation icon
        // opens the delete confirmation.
        Intent detail = new Intent(app, PhotoDetailActivity.class).putExtra("type", 2).putExtra("title", "新的一天")
                .putExtra("id", id).putExtra("urls", new String[]{"a"}).putExtra("position", 0);
        PhotoDetailActivity opened = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        opened.findViewById(R.id.iv_navigation_right).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(opened::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(opened).getResultCode());
        // After deletion the newest show is a different one, so the published show is gone.
        assertFalse(id.equals(newestShowId()));

        // nothing picked: the stand-in refuses the show and the screen stays open
        PublishActivity empty = Robolectric.buildActivity(PublishActivity.class).setup().get();
        findText(empty.getWindow().getDecorView(), "发 布").performClick();
        waitFor(() -> true);
        // The pause between the two waits gives the refused request time to come back before
        // finishing is checked.
        Thread.sleep(500);
        waitFor(() -> true);
        // With nothing picked the show is refused, so the screen must still be open.
        assertFalse(empty.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerSeesEachClassAlbumWithItsLatestShow() {
        signInTeacher("admin", "admin123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PhotoFragment()).commitNow();
        RecyclerView classes = host.findViewById(R.id.rv_class);
        waitFor(() -> findText(classes, "大一班") != null);
        View row = (View) findText(classes, "大一班").getParent();
        TextView latest = row.findViewById(R.id.tv_time);
        // The class row shows the date of its newest show after a fixed prefix.
        assertEquals("最新发布：2026-12-05", latest.getText().toString());
        // the name and the latest show do not cover each other
        Rect name = new Rect();
        Rect time = new Rect();
        row.findViewById(R.id.tv_name).getHitRect(name);
        latest.getHitRect(time);
        // Both hit rects are relative to the same row, so intersecting rects would mean the name
        // and the date overlap on screen.
        assertFalse(Rect.intersects(name, time));
    }
}
