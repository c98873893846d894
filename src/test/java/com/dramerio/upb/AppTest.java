/*
 * Gives Robolectric tests a running Backend and a reset AccountManager before each test. It adds
 * helpers that sign in through the app's own request classes and wait on their callbacks by idling
 * the main looper. Backend writes target/backend.log, which the helpers read to check requests and
 * to pick up SMS codes. Result keeps what a RetrofitCallBack receives, and waitFor polls its
 * finished flag. Pictures is a ContentProvider that answers image queries and records inserts.
 */
package com.dramerio.upb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramerio.upb.util.AccountManager;
import com.ralrelia.lib_net.RetrofitCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;

/**
 * Base of the tests that run the app against the back-end stand-in: starts it once, and waits for
 * answers while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // AccountManager is one shared instance across tests, so reset runs before each test.
        AccountManager.getInstance().reset();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between polls. A condition that is already true returns
            // at once, and a timeout fails the test with "timed out" instead of hanging.
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds lets tasks posted by the final callback run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the stand-in's log has a line with this text. */
    protected static boolean logged(String text) {
        try {
            // The whole log is reread on every call, so a waitFor loop sees lines written after
            // the test began.
            return Files.readAllLines(new File("target/backend.log").toPath(), StandardCharsets.UTF_8).stream().anyMatch(line -> line.contains(text));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The newest SMS code that the stand-in wrote to its log for this phone. */
    protected static String smsCode(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(new File("target/backend.log").toPath(), StandardCharsets.UTF_8);
        // Each matching line overwrites code, so the last match in the log wins. With no match the
        // result is null.
        Pattern pattern = Pattern.compile("SMS code for " + mobile + ": (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** Signs a parent in as the login screen does (SMS code from the stand-in's log) and keeps the token. */
    protected static void signInParent(String mobile) throws Exception {
        java.util.WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        // The same code_type and mobile go into both requests, and the params map is fetched
        // afresh for the login request.
        params.put("code_type", 1);
        params.put("mobile", mobile);
        Result<com.dramerio.upb.net.BaseResponse> code = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().requestVerifyCode(params, code);
        waitFor(() -> code.finished);
        params = AccountManager.getInstance().getCommonRequestParams();
        params.put("code_type", 1);
        params.put("mobile", mobile);
        params.put("code", smsCode(mobile));
        Result<com.dramerio.upb.bean.UserResponse> login = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().parentLogin(params, login);
        waitFor(() -> login.finished);
        AccountManager.getInstance().setToken(login.value.data.token);
    }

    /** Signs a teacher in as the login screen does, and loads the teacher as MainActivity's teacher branch does. */
    protected static void signInTeacher(String user, String password) {
        // Teacher login builds its common params with "4" and sends the MD5 hex of the password,
        // not the password itself.
        java.util.WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("4");
        params.put("account", user);
        params.put("pwd", com.ralrelia.lib_core.util.MD5Util.MD5(password));
        Result<com.dramerio.upb.bean.UserResponse> login = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().login(params, login);
        waitFor(() -> login.finished);
        AccountManager.getInstance().setToken(login.value.data.token);
        // Each step waits for the one before it and stores its result in AccountManager before the
        // next request builds its common params.
        AccountManager.getInstance().setUser(login.value.data);
        Result<com.dramerio.upb.bean.TeacherInfoResponse> info = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().requestUserInfo(AccountManager.getInstance().getCommonRequestParams(), info);
        waitFor(() -> info.finished);
        AccountManager.getInstance().setTeacher(info.value.data.info);
        AccountManager.getInstance().setStoreId("1");
        Result<com.dramerio.upb.bean.PermissionsResponse> rights = new Result<>();
        com.dramerio.upb.request.ClassRequest.getInstance().requestPermissions(AccountManager.getInstance().getCommonRequestParams(), rights);
        waitFor(() -> rights.finished);
        AccountManager.getInstance().setPermission(rights.value.data);
    }

    /** Every view of the type under root, in layout order. */
    protected static <T extends android.view.View> List<T> findAll(android.view.View root, Class<T> type) {
        // The search is depth first, parent before children, so a matching root comes first. For
        // example, a LinearLayout holding two TextViews yields [first, second].
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The visible text view under root that shows exactly this text, or null. */
    protected static android.widget.TextView findText(android.view.View root, String text) {
        for (android.widget.TextView view : findAll(root, android.widget.TextView.class)) {
            // contentEquals compares characters, so a spanned or other non-String text still
            // matches. The first match in findAll's depth-first order is returned, and visibility
            // is not consulted.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The phone's media store: the pictures that the test puts on the phone, and those that the app saves. */
    public static class Pictures extends android.content.ContentProvider {
        /**
         * One static cursor is shared by every query. Its rows have three columns: the file path,
         * date_modified and a duration.
         */
        public static final android.database.MatrixCursor ROWS = new android.database.MatrixCursor(new String[]{
                android.provider.MediaStore.Images.Media.DATA, "date_modified", android.provider.MediaStore.Video.Media.DURATION});
        public static final List<File> SAVED = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the external images URI is answered; any other URI gets null.
            return uri.equals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? ROWS : null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Each insert appends a new cache file name and returns an id one past its index. For
            // example, the first insert records saved-0.jpg and returns id 1.
            SAVED.add(new File(getContext().getCacheDir(), "saved-" + SAVED.size() + ".jpg"));
            return android.content.ContentUris.withAppendedId(uri, SAVED.size());
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Subtracting one maps the id back to the list index, so id 1 opens saved-0.jpg.
            File file = SAVED.get((int) android.content.ContentUris.parseId(uri) - 1);
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A callback that keeps what reached it. */
    public static class Result<T> extends RetrofitCallBack<T> {
        /**
         * Set by onSuccess, and stays null when no success arrives.
         */
        public T value;
        public ApiException error;
        /**
         * Set by onFinish; waitFor polls this flag.
         */
        public boolean finished;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onError(ApiException apiException) {
            error = apiException;
        }

        @Override
        public void onBegin() {
        }
    }
}
