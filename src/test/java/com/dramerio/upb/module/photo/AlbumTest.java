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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.BabyPhotoResponse;
import com.dramerio.upb.module.common.activity.PicturePickerActivity;
import com.dramerio.upb.module.photo.activity.PhotoDetailActivity;
import com.dramerio.upb.module.photo.activity.PhotoListActivity;
import com.dramerio.upb.module.photo.activity.PublishActivity;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class AlbumTest extends AppTest {

    private static PhotoListActivity openAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
                .putExtra("class_id", AccountManager.getInstance().isTeacher() ? AccountManager.getInstance().getTeacher().class_id : "")
                .putExtra("class_name", "");
        return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
    }

    private static List<ImageView> pictures(View root) {
        List<ImageView> pictures = findAll(root, ImageView.class);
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
        list.scrollToPosition(4);
        // the more-row brings the last page: five days in all
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitFor(() -> true);
        assertEquals(7, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor(() -> pictures(list).size() >= 2);
        ImageView second = pictures(list).get(1);
        ShadowActivity shadow = shadowOf(album);
        waitFor(() -> {
            second.performClick();
            return shadow.peekNextStartedActivityForResult() != null;
        });
        Intent detail = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2026-12-05", detail.getStringExtra("title"));
        assertEquals(1, detail.getIntExtra("position", -1));
        PhotoDetailActivity opened = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        RecyclerView pages = opened.findViewById(R.id.rv_detail);
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /** The phone's media store: the pictures that the test puts on the phone. */
    public static class Pictures extends ContentProvider {
        static final MatrixCursor ROWS = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, "date_modified", MediaStore.Video.Media.DURATION});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? ROWS : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File picture(String name, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String newestShowId() {
        Result<BabyPhotoResponse> shows = new Result<>();
        ClassRequest.getInstance().getBabyPhotos(AccountManager.getInstance().getCommonRequestParams(), shows);
        waitFor(() -> shows.finished);
        return shows.value.data.list.data.get(0).id;
    }

    @Test
    public void teacherPublishesTwoPicturesThenDeletesTheShow() throws Exception {
        signInTeacher("li", "teacher123");
        Application app = RuntimeEnvironment.getApplication();
        Pictures.ROWS.addRow(new Object[]{picture("big.png", 700).getAbsolutePath(), 1, 0});
        Pictures.ROWS.addRow(new Object[]{picture("small.png", 40).getAbsolutePath(), 2, 0});
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        RecyclerView media = publish.findViewById(R.id.rv_image);
        waitFor(() -> media.getChildCount() == 1);
        media.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        PicturePickerActivity picker = Robolectric.buildActivity(PicturePickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_check).performClick();
        }
        picker.findViewById(R.id.btn_ok).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.et_content)).setText("新的一天");
        findText(publish.getWindow().getDecorView(), "发 布").performClick();
        waitFor(publish::isFinishing);

        // the album shows the new show, newest first, and its pictures come from the stand-in
        PhotoListActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.rv_class);
        waitFor(() -> findText(list, "新的一天") != null && pictures(list).size() >= 2);
        waitFor(() -> logged("GET ulu-upb-YOUR_APPID.cos.ap-shanghai.myqcloud.com/picture/3_"));
        String id = newestShowId();

        Intent detail = new Intent(app, PhotoDetailActivity.class).putExtra("type", 2).putExtra("title", "新的一天")
                .putExtra("id", id).putExtra("urls", new String[]{"a"}).putExtra("position", 0);
        PhotoDetailActivity opened = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        opened.findViewById(R.id.iv_navigation_right).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(opened::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(opened).getResultCode());
        assertFalse(id.equals(newestShowId()));

        // nothing picked: the stand-in refuses the show and the screen stays open
        PublishActivity empty = Robolectric.buildActivity(PublishActivity.class).setup().get();
        findText(empty.getWindow().getDecorView(), "发 布").performClick();
        waitFor(() -> true);
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(empty.isFinishing());
    }
}
