package com.fenvatra.meiyan;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Jobs of issue 9: start, guide, login, register, personal info, sub-accounts, update check, about us. */
public class AccountJobsTest extends AppTest {
    @Test
    public void logInWithSmsCode() {
        login(BOSS_PHONE);
        assertEquals(BOSS_PHONE, stored("phone"));
        assertNotNull(stored("token"));
    }
}
