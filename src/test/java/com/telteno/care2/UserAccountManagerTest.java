/*
 * Checks UserAccountManager's stored user list and current user on Robolectric's application
 * context, and checks that SPreferences' stored name agrees with it. IsAddUserExist returns false
 * when the name is new and true when it refuses the name as a duplicate, empty or null.
 * delExistUser returns false when it removed a name and true when the name was absent. Each test
 * expects empty storage at its start, which holds because Robolectric gives each test fresh
 * application state.
 */
package com.telteno.care2;

import android.content.Context;

import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user list and current user rules the settings and users pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addingKeepsNamesOnceAndRefusesEmptyOnes() {
        assertFalse(UserAccountManager.IsAddUserExist(context, "Ann", true));
        // With false as the last argument, Bob is reported new but is not stored, since the final
        // list lacks him.
        assertFalse(UserAccountManager.IsAddUserExist(context, "Bob", false));
        assertTrue(UserAccountManager.IsAddUserExist(context, "Ann", true));
        // Names are matched case by case, so "ann" is a different name from "Ann" and is added.
        assertFalse(UserAccountManager.IsAddUserExist(context, "ann", true));
        assertTrue(UserAccountManager.IsAddUserExist(context, "", true));
        assertTrue(UserAccountManager.IsAddUserExist(context, null, true));
        // The list keeps insertion order and holds each accepted name once.
        assertEquals(Arrays.asList("Ann", "ann"), UserAccountManager.getAllUser(context));
    }

    @Test
    public void deleteRemovesOnlyAnExistingName() {
        UserAccountManager.IsAddUserExist(context, "Ann", true);
        UserAccountManager.IsAddUserExist(context, "Bob", true);
        // True here means nothing was removed, because Eve was never added.
        assertTrue(UserAccountManager.delExistUser(context, "Eve"));
        assertFalse(UserAccountManager.delExistUser(context, "Ann"));
        assertEquals(Arrays.asList("Bob"), UserAccountManager.getAllUser(context));
        // After deleteAllUer, getAllUser gives an empty list, not null.
        UserAccountManager.deleteAllUer(context);
        assertTrue(UserAccountManager.getAllUser(context).isEmpty());
    }

    @Test
    public void emptyOrNullCurrentUserFallsBackToTheDefaultUser() {
        // With nothing stored, both readers give DEFAULT_TELTENO_CARE_USER.
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, UserAccountManager.getCurrentUser(context));
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, SPreferences.getUserName(context));
        UserAccountManager.setCurrentUser(context, "Ann");
        assertEquals("Ann", UserAccountManager.getCurrentUser(context));
        // Passing null as the current user falls back to the default rather than storing null.
        UserAccountManager.setCurrentUser(context, null);
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, UserAccountManager.getCurrentUser(context));
        UserAccountManager.setCurrentUser(context, "Ann");
        // An empty name set after a real one must replace it, so the stored name reads as the
        // default and not "Ann".
        UserAccountManager.setCurrentUser(context, "");
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, SPreferences.getUserName(context));
        // An empty name written straight through SPreferences also reads back as the default
        // through UserAccountManager.
        SPreferences.setUserName(context, "");
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, UserAccountManager.getCurrentUser(context));
    }
}
