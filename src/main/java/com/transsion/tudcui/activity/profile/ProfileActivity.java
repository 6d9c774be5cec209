/*
 * Shows the signed-in user's profile, lets the user replace the avatar, and opens the edit and
 * settings screens. onCreate binds the views, prepares the fixed crop target file and its URI, and
 * registers sync and logout listeners that onDestroy removes. onResume refreshes the membership
 * badge, sends the user to login when no ticket exists, and starts a profile sync. An avatar
 * change runs as a chain of activity results: permission checks, then gallery (code 1) or camera
 * (code 2), then a crop (code 3) written to photoFile, then an upload whose returned avatar is
 * saved and shown. A card library is reached only through reflection and a dynamic proxy, so when
 * it cannot be loaded the membership views are left as they were.
 */
package com.transsion.tudcui.activity.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afmobi.tudcsdk.Tudcsdk;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.customview.CircleImageView;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.utils.TudcAppUtils;
import com.transsion.tudcui.utils.UriPermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plain clicks reach onClick, which handles back, modify, settings and the avatar. The membership
 * ripple views report to onComplete instead.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private RippleView backButton;
    private RippleView modifyButton;
    private RippleView membershipImage;
    private RelativeLayout membershipLayout;
    private RippleView membershipButton;
    private CircleImageView avatarView;
    private TextView phoneText;
    private TextView emailText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView countryText;

    private TextView regionText;
    private View dividerView;
    private ProfileSyncListener syncListener;
    private Dialog loadingDialog;
    private LogoutListener logoutListener;
    /**
     * Time of the press that last armed the exit prompt, from System.currentTimeMillis. Its
     * starting value of zero makes the first back press count as an arming press.
     */
    private long lastBackTime = 0;
    /**
     * Timer whose single task shows the exit prompt. It is replaced on each arming press and
     * cancelled on the second press and in onDestroy.
     */
    private Timer exitTimer;

    /**
     * The four card fields are filled by initCardCallback and can stay null when the card library
     * classes cannot be loaded. Each later use sits inside a try whose last catch takes any
     * Exception.
     */
    private Class<?> cardInterfaceClass;
    private Object cardInterface;
    private Object cardCallbackProxy;
    private Class<?> cardCallbackClass;

    /**
     * Loads the card library classes by name, builds a CardInterface bound to this activity, and
     * wraps a CardStatusHandler in a proxy implementing CardCallback, so no library type is named
     * directly in this code. A failure part way leaves the remaining card fields null.
     */
    private void initCardCallback() {
        try {
            cardInterfaceClass = Class.forName("com.transsion.card_library.cache.CardInterface");
            Constructor constructor = cardInterfaceClass.getConstructor(Context.class);
            cardInterface = constructor.newInstance(this);
            cardCallbackClass = Class.forName("com.transsion.card_library.model.CardCallback");
            InvocationHandler cardCallbackHandler = new CardStatusHandler(cardInterface, this);
            cardCallbackProxy = Proxy.newProxyInstance(ProfileActivity.class.getClassLoader(), new Class[]{cardCallbackClass}, cardCallbackHandler);
        } catch (ClassNotFoundException | InstantiationException e) {
            // Card library not available
        } catch (Exception e) {
            // Other exceptions
        }
    }

    /**
     * Asks the card library's IMSIUtils.supportCard whether the device is supported. Only then
     * does it show the membership row, badge and divider, with the badge in its unlit drawable;
     * CardStatusHandler may light it later. If the class or method is missing, visibility stays as
     * the layout or an earlier call set it.
     */
    private void updateMembershipVisibility() {
        try {
            Class<?> imsiUtilsClass = Class.forName("com.transsion.card_library.utils.IMSIUtils");
            Object imsiUtils = imsiUtilsClass.newInstance();
            Method supportCardMethod = imsiUtilsClass.getDeclaredMethod("supportCard", Context.class);
            boolean isSupport = (Boolean) supportCardMethod.invoke(imsiUtils, this);
            if (isSupport) {
                membershipLayout.setVisibility(View.VISIBLE);
                membershipImage.setVisibility(View.VISIBLE);
                membershipImage.setBackground(getResources().getDrawable(R.drawable.member_no_light_up));
                dividerView.setVisibility(View.VISIBLE);
            } else {
                membershipImage.setVisibility(View.GONE);
                membershipLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            // Card library not available
        } catch (Exception e) {
            // Other exceptions
        }
    }

    /**
     * Copies the cached profile from Account into the views, showing an empty string for each null
     * field. A null profile leaves every view as it was.
     */
    private void showProfile() {
        Profile profile = Account.getInstance().getProfile();
        if (profile != null) {
            emailText.setText(profile.getEmail() != null ? profile.getEmail() : "");
            phoneText.setText(profile.getPhone() != null ? profile.getPhone() : "");
            countryText.setText(profile.getCountry() != null ? profile.getCountry() : "");
            regionText.setText(profile.getState() != null ? profile.getState() : "");
            birthdayText.setText(profile.getBirthdate() != null ? profile.getBirthdate() : "");
            // Only "F" maps to female, any other value maps to male, and a missing value falls
            // back to female.
            if (profile.getSex() != null) {
                genderText.setText(profile.getSex().equals("F") ? R.string.female : R.string.male);
            } else {
                genderText.setText(R.string.female);
            }
            // Glide shows default_head while loading and on failure. A null avatar skips the load,
            // so the view keeps whatever image it already had.
            if (profile.getAvatar() != null) {
                Glide.with(this).load(profile.getAvatar())
                        .asBitmap()
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(avatarView);
            }
        }
    }

    /**
     * Handles a gallery pick on KitKat and later. For a media document, an id such as "image:42"
     * is split at the colon and queried as _id=42 in the external images table. A numeric download
     * id is appended to the public downloads URI, plain content URIs are queried directly, and
     * file URIs give their path. Whatever the branch, the picked URI itself is what goes on to
     * cropImage.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleDocumentResult(Intent intent) {
        String imagePath = null;
        Uri uri = intent.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())
                    && TudcAppUtils.isNumeric(docId)) {
                // Only a numeric download id names a public download. Other ids, such as
                // "msf:12", are cropped from the picked URI without a path lookup.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        cropImage(uri);
    }

    /**
     * Before KitKat the picked URI goes straight to the crop step, with no path lookup.
     */
    private void handleLegacyResult(Intent intent) {
        Uri uri = intent.getData();
        cropImage(uri);
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * The cursor is closed whether or not a row was found.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Names the shot "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_.jpg" in the public Pictures
     * folder. It records the absolute path in photoPath, which onActivityResult reads for request
     * code 2. Only the File object is built here; the camera app writes the file.
     */
    private File createImageFile() throws Exception {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String nowTime = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir + "/" + nowTime + ".jpg");
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only when some activity handles ACTION_IMAGE_CAPTURE. If preparing the
     * target file throws, the exception is printed and no camera starts. The output is passed as a
     * file URI, the form the StrictMode policy set in onCreate lets through.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Getting Take pictures
            File file = null;
            try {
                file = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * From Lollipop on, any app that returns image content can be chosen through a chooser.
     * Earlier versions pick straight from the media store images table. Both use request code 1.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            // Get the content object types, need to set
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            this.startActivityForResult(Intent.createChooser(intent, "Select Image "), 1);
        } else {
            Intent openPhotoAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ProfileActivity.this.startActivityForResult(openPhotoAlbumIntent, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_activity_profile);
        // The camera may outlive this activity; its shot is found again by the saved path.
        if (savedInstanceState != null) photoPath = savedInstanceState.getString("photoPath");

        // The card proxy has to exist before onResume, which hands it to the card library.
        initCardCallback();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // photoFile is the fixed crop output, pic.jpg in the app's external Pictures folder.
        // cropImage names its URI as the crop target.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + photoFileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android11 以上动态获取photoUri
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
        } else
            photoUri = Uri.fromFile(photoFile);
        avatarView = findViewById(R.id.personal_info_headPortrait);
        avatarView.setOnClickListener(this);
        backButton = findViewById(R.id.personal_info_back);
        backButton.setOnClickListener(this);
        modifyButton = findViewById(R.id.personal_info_modify);
        modifyButton.setOnClickListener(this);
        findViewById(R.id.personal_info_setting).setOnClickListener(this);
        membershipImage = findViewById(R.id.membership_img);
        membershipLayout = findViewById(R.id.personal_info_layout_membership);
        membershipButton = findViewById(R.id.personal_info_membership);
        dividerView = findViewById(R.id.personal_info_divider_v2);
        membershipImage.setOnRippleCompleteListener(this);
        membershipButton.setOnRippleCompleteListener(this);
        emailText = findViewById(R.id.personal_info_email);
        phoneText = findViewById(R.id.personal_info_phone);
        genderText =  findViewById(R.id.personal_info_gender);
        birthdayText =  findViewById(R.id.personal_info_birthday);
        countryText =  findViewById(R.id.personal_info_country);
        regionText =  findViewById(R.id.personal_info_region);
        TextView membershipTxt = findViewById(R.id.tv_info_membership);
        ImageView membershipImg = findViewById(R.id.navigation_info_membership);
        ImageView navigationImg = findViewById(R.id.navigation_setting);
        // Profile values align right in left-to-right layouts. For RTL languages they move left,
        // and the row arrows use the mirrored drawable.
        int horizontalGravity = Gravity.RIGHT;
        if (TudcAppUtils.isRtlLanguage(this)) {
            horizontalGravity = Gravity.LEFT;
            membershipTxt.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            membershipImg.setImageResource(R.drawable.could_press_ar);
            navigationImg.setImageResource(R.drawable.could_press_ar);
        }
        int textGravity = Gravity.CENTER_VERTICAL|horizontalGravity;
        phoneText.setGravity(textGravity);
        genderText.setGravity(textGravity);
        birthdayText.setGravity(textGravity);
        countryText.setGravity(textGravity);
        regionText.setGravity(textGravity);
        emailText.setGravity(textGravity);

        // The cached profile is shown at once. The listeners registered next refresh it when a
        // sync succeeds and close this screen on a successful logout.
        showProfile();
        syncListener = new ProfileSyncHandler(this);
        logoutListener = new LogoutHandler(this);
        TUDCInternal.registerListener(syncListener);
        TUDCInternal.registerListener(logoutListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        // The listeners registered in onCreate are removed here. Cancelling the timer stops a
        // pending exit prompt from appearing after this screen is closed.
        TUDCInternal.unregisterListener(syncListener);
        TUDCInternal.unregisterListener(logoutListener);
        if (exitTimer != null) exitTimer.cancel();
        super.onDestroy();
    }

    /**
     * pickSource decides which action to resume. The camera needs both CAMERA and storage granted,
     * and the gallery needs storage only. A storage grant for the camera asks for CAMERA next when
     * it is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission request in this class names one permission with code 1, so the loop
        // normally sees a single entry, and the request code is not checked.
        for(int i=0; i<permissions.length; i++) {
            // A camera grant starts the camera only if storage is also granted; with storage still
            // missing nothing starts here.
            if(permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (pickSource == 1) {
                    if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        launchCamera();
                    }
                }
            }
            if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                if (pickSource == 0)
                {
                    pickFromGallery();
                }
                else if (pickSource == 1)
                {
                    if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        launchCamera();
                    } else {
                        ToastUtil.showToast(getString(R.string.camera_permissions));
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }
            }
        }
        // The SDK is initialized after every permission result, whatever was granted. Both
        // callbacks are empty, so its outcome is not acted on here.
        Tudcsdk.sdkInitialize(CoreUtil.getContext(), new Tudcsdk.InitializeCallback() {
            @Override
            public void onPermissionError(String[] deniedPermissions) {

            }

            @Override
            public void onInitialized() { }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to leave. Example: a first press at t=10000 sets
        // lastBackTime to 10000 and schedules the prompt for about t=10500. A press at t=11500
        // (1500 ms later) finishes the activity, while one at t=12500 (2500 ms later) arms the
        // prompt again.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                // The last press's timer has run by now; its thread ends here.
                if (exitTimer != null) exitTimer.cancel();
                exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.exit_prompt);
                    }
                }, 500);
                lastBackTime = System.currentTimeMillis();
            } else {
                if (exitTimer != null) exitTimer.cancel();
                ProfileActivity.this.finish();
            }
            // Both branches consume the back key, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, before the card library is asked to refresh; that refresh's
        // callback may then light the badge.
        updateMembershipVisibility();
        try {
            // updateinformation hands the card library the proxy, whose callback reaches
            // CardStatusHandler. When the library failed to load, cardInterfaceClass is null, and
            // the resulting exception is swallowed by the last catch.
            Method method = cardInterfaceClass.getDeclaredMethod("updateinformation", cardCallbackClass);
            method.invoke(cardInterface, cardCallbackProxy);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // Card library not available
        } catch (Exception e) {
            // Other exceptions
        }

        // If the ticket does not exist, return to the login screen
        if(!TUDCSdkInnerManager.getManager().isExistTgt() && !Account.getInstance().isOSAccount()) {
            // OS accounts skip this ticket check and stay on the profile screen.
            LogUtils.i("Ticket is not exist, return to login");
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            showProfile();
        }
        super.onResume();
            // Without a network only a toast appears and no sync starts. With one, the loading
            // dialog is shown only while the cached profile has no phone number, and
            // ProfileSyncHandler dismisses it on success or failure.
            boolean isAvailable = NetWorkUtil.isAvailable(this);
        if (!isAvailable) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else {
            Profile profile = Account.getInstance().getProfile();
            if (profile.getPhone() == null || profile.getPhone().length() == 0) {
                // A dialog still shown from an earlier resume is replaced, not left behind.
                if (loadingDialog != null) loadingDialog.dismiss();
                loadingDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.please_wait));
                loadingDialog.show();
            }
            TUDCInternal.syncProfile();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks an app that handles the crop action for a square image of outputWidth by outputHeight
     * (250 by 250 unless changed), written as JPEG to photoUri rather than returned in the intent.
     * On Android N and later the source URI gets read permission. The result comes back with
     * request code 3.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   // setting flags
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        UriPermissionUtils.grantIntentUriPermissions(this, photoUri ,intent);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("return-data", false);
        intent.putExtra("output", photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Request codes: 1 is gallery, 2 is camera and 3 is crop. A cancelled crop uploads
     * nothing; the other results do not check resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A gallery result without data is ignored.
        if (requestCode == 1 && data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //The higher version system
                handleDocumentResult(data);
            } else {
                handleLegacyResult(data);
            }
        }
        // The camera result is cropped only when a file exists at photoPath, so a shot that wrote
        // nothing goes no further.
        if (requestCode == 2) { // take photos
            File shotFile = new File(photoPath);
            if (shotFile.exists()) {
                cropImage(Uri.fromFile(shotFile));
            }
        }

        // The upload sends photoFile, which the crop wrote, under photoFileName with the crop
        // size. On completion the returned avatar is saved into the cached profile, pushed through
        // TUDCInternal.updateProfile and shown. An upload error is only logged.
        if (requestCode == 3 && resultCode == RESULT_OK) { // Crop Picture
            TUDCSdkInnerManager.getManager().upLoadProfilePicture(
                    photoFileName, photoFile.getPath(), outputWidth, outputHeight, new TudcInnerListener.OnFileUpLoadListener() {
                        @Override
                        public void onProgress(Object o, int bytes) {
                            LogUtils.i("onProgress:" + bytes);
                        }

                        @Override
                        public void onFileUpLoadCompleled(String avatar) {
                            LogUtils.i("onFileUpLoadCompleled:" + avatar);
                            Profile profile = Account.getInstance().getProfile();
                            profile.setAvatar(avatar);
                            Account.getInstance().saveProfile(profile);
                            TUDCInternal.updateProfile(profile, null);
                            showProfile();
                        }

                        @Override
                        public void onFileUpLoadError(int errorCode, String errorMsg) {
                            LogUtils.i("onFileUpLoadError:" + errorMsg);
                        }
                    });
        }
    }

    /**
     * Absolute path of the pending camera shot, set by createImageFile and restored in onCreate.
     */
    private String photoPath;
    /**
     * Fixed name used both for the crop output file and as the upload file name, so each new crop
     * overwrites the previous one.
     */
    private String photoFileName = "pic.jpg";
    private File photoFile;
    /**
     * URI of photoFile: a FileProvider content URI on Android 11 and later, a file URI before
     * that. cropImage names it as the crop output.
     */
    private Uri photoUri;
    /**
     * Requested crop size in pixels, also sent with the upload.
     */
    private int outputWidth = 250;
    private int outputHeight = 250;
    /**
     * Which avatar source is waiting on permissions: -1 means none chosen yet, 0 the gallery, 1
     * the camera. It is set before the permission checks, so onRequestPermissionsResult can resume
     * the right action.
     */
    private int pickSource = -1;

    /**
     * Refreshes the screen after a profile sync and closes the loading dialog. The activity is
     * held through a WeakReference, so this listener does not keep it reachable; once the
     * reference is cleared, both callbacks do nothing.
     */
    static class ProfileSyncHandler implements ProfileSyncListener {

        WeakReference<ProfileActivity> activityRef;

        ProfileSyncHandler(ProfileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess() {
            ProfileActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProfile();
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
            }
        }

        /**
         * A failed sync only closes the dialog, and the views keep the cached profile.
         */
        @Override
        public void onFail(int code, String message) {
            ProfileActivity activity = activityRef.get();
            if (activity != null && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Closes this screen when a logout succeeds; a failed logout leaves it open. The activity is
     * held weakly, as in ProfileSyncHandler.
     */
    static class LogoutHandler implements LogoutListener {
        WeakReference<ProfileActivity> activityRef;

        LogoutHandler(ProfileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess() {
            ProfileActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onFail(int code, String message) {

        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes, modify opens ProfileEditActivity, and the settings row opens
        // SettingActivity. The avatar opens a bottom sheet for choosing the new picture's source.
        int id = v.getId();
        if (id == R.id.personal_info_back) {
            ProfileActivity.this.finish();
        }
        if(id == R.id.personal_info_modify) {
            Intent main = new Intent();
            main.setClass(ProfileActivity.this, ProfileEditActivity.class);
            ProfileActivity.this.startActivity(main);
        }
        if (id == R.id.personal_info_setting) {
            Intent main = new Intent();
            main.setClass(ProfileActivity.this, SettingActivity.class);
            ProfileActivity.this.startActivity(main);
        }

        if (id == R.id.personal_info_headPortrait) {
            // OS accounts are sent to whatever handles the com.rlk.mi.ACCOUNT action, instead of
            // changing the avatar here.
            if (Account.getInstance().isOSAccount()) {
                startActivity(new Intent("com.rlk.mi.ACCOUNT"));
                return;
            }
            View titleView = LayoutInflater.from(this).inflate(R.layout.tudc_dialog_title_view, null);
            ((TextView) titleView.findViewById(R.id.dialog_title_view)).setText(getString(R.string.choose_picture));
            int style = R.style.quick_option_dialog_normal;
            AlertDialog dialog = new AlertDialog.Builder(this, style).setCustomTitle(titleView)
                    .setItems(new String[]{getString(R.string.from_gallery)
                            , getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Item 0 is the gallery and item 1 the camera, matching the order of
                            // the items array.
                            switch (which) {
                                case 0: //From the Gallery
                                     pickSource = 0;
                                    // The gallery needs only storage permission. Without it, the
                                    // request goes out and onRequestPermissionsResult opens the
                                    // gallery once it is granted.
                                    if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ToastUtil.showToast(getString(R.string.storage_permissions));
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    } else {
                                        pickFromGallery();
                                    }
                                    break;
                                // Missing storage and camera permissions are requested one at a
                                // time, both with request code 1: storage first, then the camera
                                // once storage is granted. The camera starts here only if both
                                // were already granted. Otherwise onRequestPermissionsResult
                                // resumes it.
                                case 1: //take photos
                                    pickSource = 1;
                                    if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ToastUtil.showToast(getString(R.string.storage_permissions));
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    } else if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ToastUtil.showToast(getString(R.string.camera_permissions));
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                    }
                                    if (ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED
                                            && ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.CAMERA)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        launchCamera();
                                    }
                                                                        break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            // Show at the bottom
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // This code can set the dialog to bottom.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            // This code can set dialog width
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Set dialog height
            window.setAttributes(wl);
            dialog.show();
        }
    }

    /**
     * Ripple completion handler for the ripple views.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // Ripple views report here once their animation completes. Tapping either membership view
        // calls the card library's init with the account's openId, token and the callback proxy.
        // Any failure, including a library that never loaded, is printed and otherwise ignored.
        int id = rippleView.getId();
        if (id == R.id.personal_info_back) {
            ProfileActivity.this.finish();
        }
        if(id == R.id.personal_info_modify) {
            Intent main = new Intent();
            main.setClass(ProfileActivity.this, ProfileEditActivity.class);
            ProfileActivity.this.startActivity(main);
        }
        if (id == R.id.personal_info_modify) {
            Intent main = new Intent();
            main.setClass(ProfileActivity.this, SettingActivity.class);
            ProfileActivity.this.startActivity(main);
        }
        if (id == R.id.membership_img || id == R.id.personal_info_membership) {
            try {
                Method method = cardInterfaceClass.getMethod("init", long.class, String.class, cardCallbackClass);
                method.invoke(cardInterface, Account.getInstance().getOpenId(), Account.getInstance().getToken(), cardCallbackProxy);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives every call made on the CardCallback proxy, whatever the method. The first argument
     * is read as a CardInfo, and an active card lights the membership badge. An inactive card,
     * missing arguments or a collected activity change nothing, and null is returned for every
     * call.
     */
    private static class CardStatusHandler implements InvocationHandler {
        private final WeakReference<ProfileActivity> activityRef;

        public CardStatusHandler(Object cardInterface, ProfileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i("lsm", "callback");
            Log.i("lsm", "method name: " + method.getName());
            ProfileActivity activity = activityRef.get();
            boolean isMember = false;
            if (activity != null) {
                if (args != null && args.length >= 1) {
                    Class<?> cardInfoCls = Class.forName("com.transsion.card_library.model.CardInfo");
                    Method isActiveMethod = cardInfoCls.getDeclaredMethod("isActive");
                    isMember = (Boolean) isActiveMethod.invoke(args[0]);
                }
                if (isMember)
                    activity.membershipImage.setBackground(activity.getResources().getDrawable(R.drawable.member_light_up));
            }
            return null;
        }
    }
}
