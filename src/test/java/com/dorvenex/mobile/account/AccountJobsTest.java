/*
 * Drives the account screens through their views against the test server and checks both sides:
 * what the server holds, read back with server(), and what the phone keeps in its preferences and
 * databases. openMyAccount reaches My account through the main screen's menu and reuses one
 * activity within a test. annOnTheServer and localPet set up a server account with no local login,
 * and a local pet with no owner; registration and login must link that pet. The tests cover the
 * splash refresh, registration, login and logout, the lost-password request and account updates.
 */
package com.dorvenex.mobile.account;

import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.ScreenSupport;
import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.SplashScreenActivity;
import com.dorvenex.mobile.presentation.fragments.MyAccountFragment;
import com.dorvenex.mobile.presentation.fragments.MyAccountLoginFragment;
import com.dorvenex.mobile.presentation.fragments.MyPetsFragment;
import com.google.gson.JsonObject;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs run from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ScreenSupport {

    private static final String BOB = "bob@example.com";
    /**
     * SHA-1 hex digest sent as the second account's password. It is expected in the preferences
     * after registering or updating.
     */
    private static final String SECRET_SHA1 = "e53e230f35ee1f058832fec639bce320e95a6ebf"; // "secret"

    /**
     * Built by the first openMyAccount and reused by later calls in the same test.
     */
    private MainContentFragmentActivity main;

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Starts the main screen if needed and taps My account in its menu; returns the screen shown. */
    private View openMyAccount() throws Exception {
        if (main == null) main = Robolectric.buildActivity(MainContentFragmentActivity.class).setup().get();
        settle();
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView()
                .findViewById(R.id.ll_menu_my_account).performClick();
        // One second of clock lets the delayed work from the menu tap run before the content
        // fragment is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return content().getView();
    }

    /** A pet kept on this phone only, not yet linked to an owner. */
    private Pet localPet() {
        Pet rex = pet("Rex", 0, null);
        PetDatabase.getInstance(ctx).insertOrUpdate(rex);
        return rex;
    }

    /** Ann on the server only: no login kept on the phone. */
    private void annOnTheServer() {
        // Registers on the server, then clears the kept login and the local owner. The app
        // therefore starts logged out while the account still exists on the server.
        register();
        UserPrefUtils.clearUser(ctx);
        OwnerDatabase.getInstance(ctx).clear();
    }

    @Test
    public void splashRefreshReadsOwnerPetsAndTheirDataFromTheServer() throws Exception {
        int ann = register().id;
        // A pet and its reminder, weight measure and distinguishing sign are created directly on
        // the server. Clearing the owner database then leaves only the server copy before the
        // splash runs.
        int rex = server("pets", "name=Rex&kind=dog&gender=male&owner=" + ann, EMAIL, SHA1).getAsJsonObject().get("id").getAsInt();
        server("reminders", "type=vaccine&end_date=2030-06-01T12:00:00.000Z&pet=" + rex, EMAIL, SHA1);
        server("weightmeasures", "value=30000&date=2015-05-01T12:00:00.000Z&pet=" + rex, EMAIL, SHA1);
        server("distinguishingsigns", "value=black+ear&pet=" + rex, EMAIL, SHA1);
        OwnerDatabase.getInstance(ctx).clear();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        settle();

        // Each store is checked for the value sent: the owner by credentials, the pet by its
        // server id, and the first row of each of the other three stores.
        assertEquals("Ann Lee", ((Owner) OwnerDatabase.getInstance(ctx).getResource(EMAIL, SHA1)).full_name);
        assertEquals("Rex", ((Pet) PetDatabase.getInstance(ctx).getResource(rex)).name);
        assertEquals("vaccine", ((Reminder) ReminderDatabase.getInstance(ctx).getResources().get(0)).type);
        assertEquals(30000, ((Weightmeasure) WeightmeasureDatabase.getInstance(ctx).getResources().get(0)).value);
        assertEquals("black ear", ((Distinguishingsign) DistinguishingsignDatabase.getInstance(ctx).getResources().get(0)).value);
    }

    @Test
    public void registerCreatesTheOwnerAndLinksTheLocalPets() throws Exception {
        annOnTheServer();
        Pet rex = localPet();
        View login = openMyAccount();
        assertTrue(content() instanceof MyAccountLoginFragment);
        tap(login, R.id.btn_register);
        assertTrue(content() instanceof MyAccountFragment);
        View form = content().getView();

        // An empty form is refused locally, and the name label is selected to mark the missing
        // field.
        tap(form, R.id.btn_save);
        assertEquals(main.getString(R.string.form_mandatory_field_error_message), closePopup(main));
        assertTrue(form.findViewById(R.id.tv_my_account_name).isSelected());

        type(form, R.id.et_name, "Bob Stone");
        type(form, R.id.et_email, "bob@example");
        type(form, R.id.et_password, "secret");
        tap(form, R.id.btn_save);
        assertEquals(main.getString(R.string.form_email_field_error_message), closePopup(main));

        // The email already registered reaches the server, which refuses it, and no login may be
        // kept afterwards.
        type(form, R.id.et_email, EMAIL);
        tap(form, R.id.btn_save);
        settle();
        assertEquals(main.getString(R.string.account_already_exists), closePopup(main));
        assertFalse(UserPrefUtils.hasLogin(ctx));

        type(form, R.id.et_email, BOB);
        type(form, R.id.et_address, "2 rue de Lyon");
        type(form, R.id.et_zip, "75012");
        type(form, R.id.et_city, "Paris");
        tap(form, R.id.et_country);
        ListView countries = dialog(main).getView().findViewById(R.id.lv_doses);
        // populateItems lays out the list rows so that performItemClick can click the one at
        // position 2.
        shadowOf(countries).populateItems();
        shadowOf(countries).performItemClick(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("France", text(form, R.id.et_country));
        type(form, R.id.et_phone, "0102030405");
        // The final save creates the owner on the server and keeps its email and password hash as
        // the login. It also sets the local pet's owner to the new server id, after which the form
        // shows the logout button and the My account title.
        tap(form, R.id.btn_save);
        settle();

        JsonObject bob = server("owners/me", BOB, SECRET_SHA1).getAsJsonObject();
        assertEquals("Bob Stone", bob.get("full_name").getAsString());
        assertEquals("France", bob.get("country").getAsString());
        assertEquals("0102030405", bob.get("phone_number").getAsString());
        assertEquals(BOB, UserPrefUtils.getLogin(ctx));
        assertEquals(SECRET_SHA1, UserPrefUtils.getPassword(ctx));
        assertEquals(bob.get("id").getAsInt(), ((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).owner);
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(main.getString(R.string.menu_my_account), text(main.getSupportActionBar().getCustomView(), R.id.ab_title));
    }

    @Test
    public void logInLinksTheLocalPetsAndLogOutShowsTheLoginScreen() throws Exception {
        annOnTheServer();
        Pet rex = localPet();
        View login = openMyAccount();

        tap(login, R.id.btn_login);
        assertEquals(main.getString(R.string.form_mandatory_field_error_message), closePopup(main));

        type(login, R.id.et_email, EMAIL);
        // A wrong password is refused by the server with the no-account message, and no login is
        // kept.
        type(login, R.id.et_password, "wrong");
        tap(login, R.id.btn_login);
        settle();
        assertEquals(main.getString(R.string.no_account_found), closePopup(main));
        assertFalse(UserPrefUtils.hasLogin(ctx));

        // With the right password the app switches to the pets list and keeps the hash. It also
        // links the local pet to the owner id that the server reports.
        type(login, R.id.et_password, "test");
        tap(login, R.id.btn_login);
        settle();
        assertTrue(content() instanceof MyPetsFragment);
        assertEquals(SHA1, UserPrefUtils.getPassword(ctx));
        int ann = server("owners/me", EMAIL, SHA1).getAsJsonObject().get("id").getAsInt();
        assertEquals(ann, main.owner.id);
        assertEquals(ann, ((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).owner);

        View account = openMyAccount();
        assertTrue(content() instanceof MyAccountFragment);
        assertEquals("Ann Lee", text(account, R.id.et_name));
        tap(account, R.id.btn_logout);
        assertTrue(content() instanceof MyAccountLoginFragment);
        assertFalse(UserPrefUtils.hasLogin(ctx));
        assertNull(main.owner);
    }

    @Test
    public void lostPasswordIsSentForAKnownEmailOnly() throws Exception {
        annOnTheServer();
        View login = openMyAccount();

        // An email that fails the format check is refused without a request, an unknown email is
        // refused by the server, and a known email gets the password-sent message.
        type(login, R.id.et_email, "ann@");
        tap(login, R.id.tv_password_forgotten);
        assertEquals(main.getString(R.string.form_email_field_error_message), closePopup(main));

        type(login, R.id.et_email, "nobody@example.com");
        tap(login, R.id.tv_password_forgotten);
        settle();
        assertEquals(main.getString(R.string.no_account_found), closePopup(main));

        type(login, R.id.et_email, EMAIL);
        tap(login, R.id.tv_password_forgotten);
        settle();
        assertEquals(main.getString(R.string.password_sent_text), closePopup(main));
    }

    @Test
    public void updateChangesTheOwnerOnTheServerWithTheCurrentPassword() throws Exception {
        register();
        View account = openMyAccount();
        assertTrue(content() instanceof MyAccountFragment);
        // After register() the account form opens filled in from the stored owner.
        assertEquals("Paris", text(account, R.id.et_city));

        // The country list outlives the app going to the background, and its pick fills the form.
        tap(account, R.id.et_country);
        // writeBundle throws if the arguments hold anything that cannot go in a Parcel, just as
        // saving the state would.
        Parcel.obtain().writeBundle(dialog(main).getArguments()); // kept as the saved state is
        ListView countries = dialog(main).getDialog().findViewById(R.id.lv_doses);
        // Calls the list's click listener with no row view, and the form must still receive the
        // country.
        countries.performItemClick(null, 2, 2);
        assertEquals("France", text(account, R.id.et_country));

        // An email already taken is refused and the current password still holds.
        server("owners", "email=cat@example.com&password=" + SECRET_SHA1, null, null);
        // The email of a second account created on the server is refused as already taken.
        type(account, R.id.et_email, "cat@example.com");
        type(account, R.id.et_password, "test");
        type(account, R.id.et_new_password, "secret");
        tap(account, R.id.btn_save);
        settle();
        assertEquals(main.getString(R.string.account_already_exists), closePopup(main));

        type(account, R.id.et_city, "Lyon");
        // A wrong current password is refused before any request, so no settle is needed before
        // reading the popup.
        type(account, R.id.et_password, "wrong");
        tap(account, R.id.btn_save);
        assertEquals(main.getString(R.string.form_password_field_error_message), closePopup(main));

        type(account, R.id.et_email, BOB);
        type(account, R.id.et_city, "Lyon");
        type(account, R.id.et_password, "test");
        type(account, R.id.et_new_password, "secret");
        // A valid update replaces the email, city and password. The old credentials no longer read
        // the owner, the new ones do, and the preferences keep the new hash.
        tap(account, R.id.btn_save);
        settle();
        assertEquals(main.getString(R.string.account_updated), closePopup(main));
        assertNull(server("owners/me", EMAIL, SHA1));
        assertEquals("Lyon", server("owners/me", BOB, SECRET_SHA1).getAsJsonObject().get("city").getAsString());
        assertEquals(SECRET_SHA1, UserPrefUtils.getPassword(ctx));
    }
}
