/*
 * Tests the rules under the profile screens: how AgeActivity's wheels clamp and format a
 * birthdate, how ChangePasswordActivity's new-password field filters input, warns on focus loss
 * and toggles visibility, and how CircleImageView lays out rings and picture. Helpers from
 * ProfileTestSupport open screens, pick wheel dates and read toasts. draw records drawing calls
 * instead of pixels, using an overriding canvas for bitmaps and the shadow canvas history for
 * circles.
 */
package com.transsion.tudcui.profile;

import static com.transsion.tudcui.profile.ProfileTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.*;

import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.profile.*;
import com.transsion.tudcui.customview.CircleImageView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The rules under the profile screens: date wheels, password field, round avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * Starts AgeActivity at the given birthdate, turns one wheel to the index and returns the date
     * handed back.
     */
    private static String age(String start, int wheel, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeActivity.class);
        return pickDate(intent.putExtra("birthdate", start), wheel, index);
    }

    @Test
    public void birthDayIsClampedToTheNewMonthAndReturnedAsYyyyMmDd() {
        // Month index 3 is April, so 31 January clamps to 30 April; index 1 is February, giving 28
        // in 2001 and 29 in the leap year 2000. Year index 51 is 2001, counting from 1950, which
        // clamps 29 February to the 28th. Day index 4 is the 5th, month index 10 is November.
        assertEquals("2001-04-30", age("2001-01-31", R.id.month, 3));
        assertEquals("2001-02-28", age("2001-01-31", R.id.month, 1));
        assertEquals("2000-02-29", age("2000-01-31", R.id.month, 1));
        assertEquals("2001-02-28", age("2000-02-29", R.id.year, 2001 - 1950));
        assertEquals("1990-03-05", age("1990-03-04", R.id.day, 4));
        assertEquals("1990-11-25", age("1990-10-25", R.id.month, 10));
        // Done without a turn returns the date shown: the start when none is given.
        AgeActivity unturned = Robolectric.buildActivity(AgeActivity.class, new Intent().putExtra("birthdate", "")).setup().get();
        click(unturned, R.id.age_return);
        // An empty birthdate starts the wheels at 1990-01-01, which is returned unchanged.
        assertEquals("1990-01-01", shadowOf(unturned).getResultIntent().getStringExtra("birthdate"));
    }

    @Test
    public void passwordFieldFiltersWarnsAndTogglesVisibility() {
        signUp("abc123");
        Activity a = open(ChangePasswordActivity.class);
        EditText old = password(a, R.id.framelayout_password);
        EditText pw = password(a, R.id.framelayout_password_new);
        // Characters are appended one at a time; letters, digits and underscore are kept while the
        // CJK character, space and accented letter are refused, leaving "aB_1".
        for (String typed : new String[]{"a", "\u4e2d", " ", "B", "\u00e9", "_", "1"}) {
            pw.getText().append(typed);
        }
        assertEquals("aB_1", pw.getText().toString());

        // Moving focus from the new field to the old one triggers the check: 3 characters warn
        // about length, letters only warn as too weak, and "abc123" shows no toast.
        String[][] warnings = {{"ab1", a.getString(R.string.regist_password_pwdlength_info_error)},
                {"abcdefg", a.getString(R.string.password_too_weak)}, {"abc123", null}};
        for (String[] w : warnings) {
            ShadowToast.reset();
            pw.setText(w[0]);
            pw.requestFocus();
            old.requestFocus();
            assertEquals(w[0], w[1], toast());
        }

        // The first eye click shows plain text with eye_visible; the second restores the password
        // mask and eye_invisible.
        ImageView eye = a.findViewById(R.id.framelayout_password_new).findViewById(R.id.login_eye_logo);
        eye.performClick();
        assertFalse(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT, pw.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(R.drawable.eye_visible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_invisible, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    /**
     * What a 100 px CircleImageView draws: rings as "radius/colour/width", then the round picture
     * as "size@left,top". (Pixels are not read: native graphics is missing on Linux Arm.)
     */
    private static List<String> draw(AttributeSet attrs) {
        final List<String> drawn = new ArrayList<>();
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(), attrs);
        view.setImageBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);
        // Records every bitmap draw as "width x height @ left,top" rather than painting it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, float left, float top, Paint p) {
                drawn.add(b.getWidth() + "x" + b.getHeight() + "@" + (int) left + "," + (int) top);
            }
        };
        view.draw(canvas);
        // Circles are inserted at the front in drawing order, so rings come before the picture
        // entry.
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent c = shadowOf(canvas).getDrawnCircle(i);
            drawn.add(i, (int) c.radius + "/" + Integer.toHexString(c.paint.getColor()) + "/" + (int) c.paint.getStrokeWidth());
        }
        return drawn;
    }

    @Test
    public void circleImageFillsTheViewOrSitsInsideItsRings() {
        // Without attributes the picture fills 100x100 at 0,0. A 4 px ring sits at radius 48 (50 -
        // 4/2) with the picture 92 (100 - 2*4) at 4,4. With both colours the inner ring is at 44
        // (50 - 4 - 4/2), the outer at 48, the picture 84 (100 - 2*8) at 8,8.
        assertEquals(List.of("100x100@0,0"), draw(Robolectric.buildAttributeSet().build()));
        assertEquals(List.of("48/ff0000ff/4", "92x92@4,4"), draw(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border_thickness, "4px").addAttribute(R.attr.border_inside_color, "#0000ff").build()));
        assertEquals(List.of("44/ff0000ff/4", "48/ffff0000/4", "84x84@8,8"), draw(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border_thickness, "4px").addAttribute(R.attr.border_inside_color, "#0000ff")
                .addAttribute(R.attr.border_outside_color, "#ff0000").build()));
        // This case asserts nothing; it passes as long as draw returns without throwing.
        CircleImageView colour = new CircleImageView(RuntimeEnvironment.getApplication());
        colour.setImageDrawable(new ColorDrawable(Color.GRAY)); // no bitmap to cut round: nothing drawn
        colour.layout(0, 0, 100, 100);
        colour.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
