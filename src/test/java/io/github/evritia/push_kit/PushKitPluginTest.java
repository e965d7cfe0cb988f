package io.github.evritia.push_kit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import io.github.evritia.push_kit.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushKitPluginTest {

    @Test
    public void isAvailableAnswersTrue() {
        Host host = new Host("Google").attach(new Intent(Intent.ACTION_MAIN));
        assertEquals("success true", host.call("is_available", null).toString());
    }
}
