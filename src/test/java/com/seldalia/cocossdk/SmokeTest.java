package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class SmokeTest extends SdkTestBase {
    @Test
    public void guestLogin() throws Exception {
        CocosManager.guestLogin("1");
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
    }
}
