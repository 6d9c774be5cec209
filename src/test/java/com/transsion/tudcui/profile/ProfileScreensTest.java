/*
 * Exercises the profile, edit, settings and password screens end to end against the account SDK:
 * cached profile shown then synced, membership row by IMSI, back-press exit, avatar from gallery
 * or camera through crop and upload, editing and saving fields, settings and password change.
 * Helpers from ProfileTestSupport sign up (returning the open id and leaving the number in phone),
 * write the cached profile, read the server's copy with server, and build listeners whose called
 * method name lands in called. Screens are driven through Robolectric shadows: results are fed
 * back with receiveResult and permissions granted or denied on the application.
 */
package com.transsion.tudcui.profile;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.transsion.tudcui.profile.ProfileTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.*;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener.TudcLoginListener;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener.UpdateProfileListener;
import com.afmobi.tudcsdk.midcore.param.TUDCUserProfiles;
import com.rlk.misdk.account.UserAccountStore;
import com.rlk.misdk.account.UserInfo;
import com.transsion.tudcui.*;
import com.transsion.tudcui.activity.login.*;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.activity.profile.*;
import com.transsion.tudcui.bean.Account;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of the profile, edit, settings and password screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * Started activities, granted permissions and package data are read and set through this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider caches the first test's folders; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a static map, so clearing it makes the next FileProvider lookup rebuild its
        // roots for the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void enterProfileShowsCacheThenSyncRefreshesItAndMembershipRowStaysHiddenWithoutImsi() {
        long openId = signUp("abc123");
        TUDCSdkInnerManager.getManager().updateProfile("" + openId, "{email:'me@mail.com'}", answer(UpdateProfileListener.class));
        cache("{email:'me@example.com',sex:M,state:Nairobi}");
        TUDCInternal.enterProfile();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Only create runs here, so the cached values can be checked before the later lifecycle
        // steps trigger the sync.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, intent).create();
        ProfileActivity a = c.get();
        assertEquals("me@example.com", text(a, R.id.personal_info_email));
        assertEquals("Male", text(a, R.id.personal_info_gender));
        assertEquals("Nairobi", text(a, R.id.personal_info_region));
        c.start().resume().visible();
        assertEquals(phone + " me@mail.com", text(a, R.id.personal_info_phone) + " " + text(a, R.id.personal_info_email));
        // No IMSI: the membership row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.personal_info_layout_membership).getVisibility());
    }

    @Test
    public void readableImsiShowsMembershipRowAndTappingItLightsTheIcon() {
        signUp("abc123");
        // A readable subscriber id makes the membership row visible; its icon is unlit until
        // tapped, and stays lit after pause and resume.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("639021234567890");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        View icon = c.get().findViewById(R.id.membership_img);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.personal_info_layout_membership).getVisibility());
        assertEquals(R.drawable.member_no_light_up, shadowOf(icon.getBackground()).getCreatedFromResId());
        click(c.get(), R.id.personal_info_membership);
        assertEquals(R.drawable.member_light_up, shadowOf(icon.getBackground()).getCreatedFromResId());
        c.pause().resume(); // the opened card stays active
        assertEquals(R.drawable.member_light_up, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileWithoutSessionOpensLogin() {
        // Logging out after sign-up leaves no session, so ProfileActivity finishes and starts
        // LoginActivity.
        signUp("abc123");
        TUDCInternal.logout();
        ProfileActivity a = open(ProfileActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(a));
    }

    @Test
    public void firstBackShowsExitPromptSecondWithinTwoSecondsCloses() throws Exception {
        signUp("abc123");
        ProfileActivity a = open(ProfileActivity.class);
        // The first back press is consumed (onKeyDown returns true); the loop polls up to 15 times
        // 100 ms, 1.5 s, for the Timer thread's prompt. The second press comes at once, inside the
        // two-second window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        for (int i = 0; i < 15 && toast() == null; i++) {
            Thread.sleep(100); // the prompt comes from a Timer thread after 500 ms
        }
        assertEquals(a.getString(R.string.exit_prompt), toast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    /**
     * Taps the avatar, picks the dialog item (0 gallery, 1 camera in these tests) and returns the
     * activity started for a result.
     */
    private static IntentForResult chooseAvatarSource(ProfileActivity a, int item) {
        click(a, R.id.personal_info_headPortrait);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void galleryAvatarIsCroppedUploadedSavedAndShown() throws Exception {
        long openId = signUp("abc123");
        click(edit(), R.id.edit_personal_info_save); // its listener hears no later update
        // With both permissions granted the gallery choice starts the picker at once.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity a = c.get();
        IntentForResult pick = chooseAvatarSource(a, 0);
        // The picker is a chooser that wraps the ACTION_GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A download whose id is not a number is cropped from its own uri.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        Uri download = DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:42");
        shadowOf(a).receiveResult(pick.intent, -1, new Intent().setData(download));
        assertEquals(download, shadowOf(a).getNextStartedActivityForResult().intent.getData());
        // A file uri goes straight to the crop intent, whose output is a uri from the app's
        // FileProvider authority.
        Uri picked = Uri.parse("file:///sdcard/DCIM/me.jpg");
        shadowOf(a).receiveResult(pick.intent, -1, new Intent().setData(picked));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        assertEquals("com.transsion.tudcui.fileProvider", ((Uri) crop.intent.getParcelableExtra("output")).getAuthority());

        // The screen is stopped while cropping runs; the cropped image is then written as a 30x20
        // RGB jpeg to pic.jpg in the app's pictures folder, where the screen reads it.
        c.pause().stop();
        File cropped = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pic.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, 1), "jpg", cropped);
        // The crop result carries no data; the local profile's avatar becomes the file uri at
        // once, and the server has it after the screen restarts.
        shadowOf(a).receiveResult(crop.intent, -1, null);
        String avatar = Uri.fromFile(cropped).toString();
        assertEquals(avatar, Account.getInstance().getProfile().getAvatar());
        c.restart().start().resume();
        assertEquals(avatar, server(openId).avatar);
        assertEquals(avatar, Account.getInstance().getProfile().getAvatar());
        // Glide decodes on its own threads, then shows the picture in place of default_head.
        ImageView shown = a.findViewById(R.id.personal_info_headPortrait);
        // Polls up to 100 times 50 ms, idling the main looper each time so Glide's callbacks run;
        // -1 means the drawable no longer comes from a resource id.
        for (int i = 0; i < 100 && shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.default_head; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /** Grants the one permission last asked for and hands the grant to the screen; returns it. */
    private String grantAsked(ProfileActivity a) {
        // Each request must ask for exactly one permission; it is granted on the shadow and
        // reported to the screen under request code 1.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        shadowOf(app).grantPermissions(asked);
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        return asked[0];
    }

    /**
     * A resolvable camera activity is registered. The first camera choice shows
     * storage_permissions, asks for storage and then the camera one at a time, and starts the
     * capture. With storage later denied, only storage is asked again. After recreation the new
     * instance still crops the shot saved in public Pictures.
     */
    @Test
    public void cameraAsksForEachMissingPermissionInTurnThenCropsTheShotAfterRecreation() throws Exception {
        signUp("abc123");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Below target 30, Android would swap the camera's file uri for a media store one.
        app.getApplicationInfo().targetSdkVersion = 30;
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity a = c.get();
        chooseAvatarSource(a, 1);
        assertEquals(a.getString(R.string.storage_permissions), toast());
        assertEquals(WRITE_EXTERNAL_STORAGE, grantAsked(a));
        assertEquals(CAMERA, grantAsked(a));
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE); // the camera alone is granted
        chooseAvatarSource(a, 1);
        assertEquals(WRITE_EXTERNAL_STORAGE, grantAsked(a));
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        photo.getParentFile().mkdirs();
        photo.createNewFile(); // the shot
        // Request code 2 with null data is the camera result; the rebuilt screen must still know
        // the photo file to start the crop.
        ProfileActivity again = c.recreate().get(); // the system rebuilt the screen meanwhile
        again.onActivityResult(2, -1, null);
        assertEquals(Uri.fromFile(photo), shadowOf(again).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void osAccountSyncsFromThePhoneAndItsAvatarOpensTheAccountApp() {
        // With the session logged out, the profile comes from the store on the phone: region Lagos
        // is shown, the screen stays open, and tapping the avatar starts the "com.rlk.mi.ACCOUNT"
        // action.
        signUp("abc123");
        TUDCInternal.logout();
        UserInfo me = new UserInfo();
        me.setRegion("Lagos");
        new UserAccountStore(app).updateUserInfo(me);
        Account.getInstance().setAccountType(4);
        ProfileActivity a = open(ProfileActivity.class);
        assertFalse(a.isFinishing());
        assertEquals("Lagos", text(a, R.id.personal_info_region));
        click(a, R.id.personal_info_headPortrait);
        assertEquals("com.rlk.mi.ACCOUNT", shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * Caches a profile with sex, birthdate, country and state, then opens the edit screen on it.
     */
    private static ProfileEditActivity edit() {
        cache("{sex:M,birthdate:'1990-03-05',country:Kenya,state:Nairobi}");
        return open(ProfileEditActivity.class);
    }

    /**
     * Picking Female closes the gender dialog; the birthday row hands AgeActivity the current
     * date, and month index 10 turns it into 1990-11-05; the country picker returns Ghana and 233.
     * Saving finishes the screen, sends all fields to the server, caches the country and stores
     * 233 under phoneCountryCode in the "data" preferences.
     */
    @Test
    public void editLoadsFieldsChangesThemAndSavesToServerAndCache() {
        long openId = signUp("abc123");
        ProfileEditActivity a = edit();
        assertEquals("Male Kenya", text(a, R.id.edit_personal_info_gender) + " " + text(a, R.id.edit_personal_info_country));
        click(a, R.id.layout_gender);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_female).performClick();
        assertEquals("Female", text(a, R.id.edit_personal_info_gender));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(a, R.id.layout_birthday);
        IntentForResult age = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AgeActivity.class.getName(), age.intent.getComponent().getClassName());
        assertEquals("1990-03-05", age.intent.getStringExtra("birthdate"));
        shadowOf(a).receiveResult(age.intent, -1, new Intent().putExtra("birthdate", pickDate(age.intent, R.id.month, 10)));
        assertEquals("1990-11-05", text(a, R.id.edit_personal_info_birthday));
        click(a, R.id.layout_country);
        IntentForResult country = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PinnedSectionListActivity.class.getName(), country.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(country.intent, -1, new Intent().putExtra("country", "Ghana").putExtra("countryCode", "233"));
        EditText region = a.findViewById(R.id.edit_personal_info_region);
        region.getText().append("\uD83D\uDE00"); // a pasted emoji is refused
        assertEquals("Nairobi", region.getText().toString());

        click(a, R.id.edit_personal_info_save);
        assertTrue(a.isFinishing());
        TUDCUserProfiles sent = server(openId);
        assertEquals("F 1990-11-05 Ghana 233 Nairobi", sent.sex + " " + sent.birthdate + " " + sent.country + " " + sent.cc + " " + sent.state);
        assertEquals("Ghana", Account.getInstance().getProfile().getCountry());
        assertEquals("233", app.getSharedPreferences("data", 0).getString("phoneCountryCode", ""));
    }

    @Test
    public void savingOnlyANewRegionKeepsTheStoredCountryCodeAndSetsNoSex() {
        // With only the region changed, the cached cc 254 is kept and sex stays null because the
        // cache has none.
        signUp("abc123");
        cache("{cc:'254',state:Nairobi}");
        ProfileEditActivity a = open(ProfileEditActivity.class);
        ((EditText) a.findViewById(R.id.edit_personal_info_region)).setText("Mombasa");
        click(a, R.id.edit_personal_info_save);
        assertTrue(a.isFinishing());
        com.transsion.tudcui.bean.Profile saved = Account.getInstance().getProfile();
        assertEquals("Mombasa 254 null", saved.getState() + " " + saved.getCc() + " " + saved.getSex());
    }

    @Test
    public void editWithoutNetworkShowsErrorAndSendsNothing() {
        // With no active network, saving shows network_error, keeps the screen, sends no sex to
        // the server and leaves the cached M.
        long openId = signUp("abc123");
        ProfileEditActivity a = edit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.edit_personal_info_save);
        assertEquals(a.getString(R.string.network_error), toast());
        assertFalse(a.isFinishing());
        assertNull(server(openId).sex);
        assertEquals("M", Account.getInstance().getProfile().getSex());
    }

    @Test
    public void settingsShowVersionOpenPasswordChangeAndLogOut() throws Exception {
        // The shadow package's versionName is shown as "Version 2.4.1". Logout finishes the screen
        // and clears both the app's login and the SDK ticket, so a new settings screen finishes at
        // once.
        signUp("abc123");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.1";
        SettingActivity a = open(SettingActivity.class);
        assertEquals("Version 2.4.1", text(a, R.id.setting_current_version));
        click(a, R.id.setting_modify_password);
        assertEquals(ChangePasswordActivity.class.getName(), started(a));
        click(a, R.id.setting_logout);
        assertTrue(a.isFinishing());
        assertFalse(Account.getInstance().isLogin() || TUDCSdkInnerManager.getManager().isExistTgt());
        assertTrue(open(SettingActivity.class).isFinishing()); // no one logged in
    }

    /** Signs up with "abc123", marks the last login third-party or not, opens the screen. */
    private Activity changePassword(boolean thirdPartyLogin) {
        signUp("abc123");
        // commit writes synchronously, so the screen opened next reads the IS_THIRD flag.
        app.getSharedPreferences("TUDC", 0).edit().putBoolean("IS_THIRD", thirdPartyLogin).commit();
        return open(ChangePasswordActivity.class);
    }

    /**
     * Fills the old and new fields inside their frame layouts, then presses change_button.
     */
    private static void change(Activity a, String old, String neu) {
        password(a, R.id.framelayout_password).setText(old);
        password(a, R.id.framelayout_password_new).setText(neu);
        click(a, R.id.change_button);
    }

    /**
     * "ABCDEF1" is refused as too weak and "ab1" as too short before the server is asked; a wrong
     * old password shows the server's message and keeps the session. The right one finishes the
     * screen, ends the session and opens LoginActivity, after which the new password logs in. When
     * the last login was third-party, Login3rdActivity opens instead.
     */
    @Test
    public void changePasswordRefusesWeakOnesVerifiesOldThenEndsSessionAndOpensLogin() {
        Activity a = changePassword(false);
        change(a, "abc123", "ABCDEF1");
        assertEquals(a.getString(R.string.password_too_weak), toast());
        change(a, "abc123", "ab1");
        assertEquals(a.getString(R.string.pwdlength_info_error), toast());
        change(a, "zzz999", "xyz789");
        assertEquals("wrong password", toast());
        assertTrue(Account.getInstance().isLogin());

        change(a, "abc123", "xyz789");
        assertTrue(a.isFinishing());
        assertFalse(Account.getInstance().isLogin() || TUDCSdkInnerManager.getManager().isExistTgt());
        assertEquals(LoginActivity.class.getName(), started(a));
        TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(phone, "254", "xyz789", answer(TudcLoginListener.class));
        assertEquals("onTudcLoginSuccess", called);

        Activity third = changePassword(true);
        change(third, "abc123", "xyz789");
        assertEquals(Login3rdActivity.class.getName(), started(third));
    }
}
