/*
 * Checks the account jobs end to end against the stub server that DataTestSupport resets before
 * each test. Every case registers Ann first through register(), then drives one OwnerProvider call
 * at a time through expect(), which waits for the first callback and fails if its name differs.
 * Results are checked both in the callback arguments and in OwnerDatabase, which is looked up by
 * email and password hash, so a change of password must also move the local row to the new key.
 */
package com.dorvenex.mobile.data;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask.CreateOwnerListener;
import com.dorvenex.mobile.data.tasks.OwnerLostPasswordTask.OwnerLostPasswordListener;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask.ReadOwnerListener;
import com.dorvenex.mobile.data.tasks.UpdateOwnerTask.UpdateOwnerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs: register, log in, lost password, update. */
@RunWith(RobolectricTestRunner.class)
public class OwnerDataTest extends DataTestSupport {

    /**
     * A second password hash, used for the duplicate registration and as the new password in the
     * update test; only its difference from SHA1 matters here.
     */
    private static final String OTHER_SHA1 = "62cdb7020ff920e5aa642c3d4066950dd1f01f4d";

    @Test
    public void registerStoresTheOwnerAndRefusesAnEmailTaken() {
        Owner owner = register();
        assertTrue(owner.id > 0);
        assertEquals(SHA1, owner.password);
        // The stored row is found by the exact email and hash pair, which ties the id the server
        // assigned to the local store.
        assertEquals(owner.id, OwnerDatabase.getInstance(ctx).getResource(EMAIL, SHA1).id);

        Owner twin = new Owner(OwnerDatabase.getInstance(ctx), EMAIL, OTHER_SHA1, Owner.ACCOUNT_TYPE_STANDARD, null, "Ann Two", null, null, null, null, null);
        Object[] error = expect("webserviceError", CreateOwnerListener.class, l -> OwnerProvider.create(ctx, l, twin));
        // Index 2 of the webserviceError arguments holds the HTTP status; a second account with
        // the same email gets 409 Conflict even with another password.
        assertEquals(HttpURLConnection.HTTP_CONFLICT, error[2]);
    }

    @Test
    public void logInReadsTheOwnerAndAWrongPasswordIsRefused() {
        register();
        // Clearing the local store first means the row checked after the read can only have been
        // written by that read.
        OwnerDatabase.getInstance(ctx).clear();
        Owner owner = (Owner) expect("readOwnerSuccess", ReadOwnerListener.class,
                l -> OwnerProvider.read(ctx, l, 10, NET, EMAIL, SHA1))[0];
        assertEquals("Ann Lee", owner.full_name);
        assertEquals(owner.id, OwnerDatabase.getInstance(ctx).getResource(EMAIL, SHA1).id);
        // The lookup compares the hash exactly: the upper-case form of the same hash finds
        // nothing.
        assertNull(OwnerDatabase.getInstance(ctx).getResource(EMAIL, SHA1.toUpperCase()));

        // A wrong password ends in authenticationError; any other first callback fails the check
        // inside expect().
        expect("authenticationError", ReadOwnerListener.class, l -> OwnerProvider.read(ctx, l, 10, NET, EMAIL, OTHER_SHA1));
    }

    @Test
    public void lostPasswordIsSentForAKnownEmailOnly() {
        register();
        Object[] sent = expect("newPasswordSent", OwnerLostPasswordListener.class, l -> OwnerProvider.lostPassword(ctx, l, EMAIL, "en"));
        assertEquals(EMAIL, sent[0]);
        expect("resourceDoesNotExist", OwnerLostPasswordListener.class, l -> OwnerProvider.lostPassword(ctx, l, "nobody@example.com", "en"));
    }

    @Test
    public void updateChangesTheFieldsAndThePassword() {
        Owner owner = register();
        owner.city = "Lyon";
        Owner updated = (Owner) expect("updateOwnerSuccess", UpdateOwnerListener.class,
                l -> OwnerProvider.update(ctx, l, 10, NET, owner, OTHER_SHA1))[0];
        assertEquals("Lyon", updated.city);
        // update takes the new hash as a separate argument, and the returned owner carries it
        // although the object passed in still held SHA1.
        assertEquals(OTHER_SHA1, updated.password);
        assertEquals("Lyon", ((Owner) OwnerDatabase.getInstance(ctx).getResource(EMAIL, OTHER_SHA1)).city);
        // The row under the old key is gone, so the update replaces the local entry instead of
        // adding one beside it.
        assertNull(OwnerDatabase.getInstance(ctx).getResource(EMAIL, SHA1));

        // The server now refuses the old password too, so the change did not stay local.
        expect("authenticationError", ReadOwnerListener.class, l -> OwnerProvider.read(ctx, l, 10, NET, EMAIL, SHA1));
        Owner read = (Owner) expect("readOwnerSuccess", ReadOwnerListener.class, l -> OwnerProvider.read(ctx, l, 10, NET, EMAIL, OTHER_SHA1))[0];
        assertEquals("Lyon", read.city);
    }
}
