/*
 * Checks that net.zalvovan.Configuration and com.zalvovan.Configuration read and write one shared
 * set of settings. A value written through either class must read back unchanged from the other,
 * for every setter the tests call. The third test covers Language, including null. The last test
 * checks that setContext hands the Application on to the ActivityManager singleton. The settings
 * are static and shared between tests, so each test first writes every value it later asserts,
 * which keeps the tests independent of run order.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.zalvovan.core.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void valuesSetThroughTheFacadeReadBackInTheCore() {
        // Every value here differs from its counterpart in the reverse test (G1 against G2, 7
        // against 12, true against false), so a pass cannot come from values the other test left
        // behind.
        Configuration.setGameCode("G1");
        Configuration.setZone("dev");
        Configuration.setMarket("onestore");
        Configuration.setCustomLanguage("ko");
        Configuration.setUseLog(true);
        Configuration.setUsePush(true);
        Configuration.setHttpTimeOutSec(7);
        Configuration.setLocalizedLevel("L2");
        Configuration.setGMC2Url("http://127.0.0.1:1/gmc2");

        // Reading through the core class shows that the facade setters write into the core's
        // storage rather than into a copy kept by the facade.
        assertEquals("G1", com.zalvovan.Configuration.getGameCode());
        assertEquals("dev", com.zalvovan.Configuration.getZone());
        assertEquals("onestore", com.zalvovan.Configuration.getMarket());
        assertEquals("ko", com.zalvovan.Configuration.getCustomLanguage());
        assertEquals(true, com.zalvovan.Configuration.getUseLog());
        assertEquals(true, com.zalvovan.Configuration.getUsePush());
        assertEquals(7, com.zalvovan.Configuration.getHttpTimeOutSec());
        assertEquals("L2", com.zalvovan.Configuration.getLocalizedLevel());
        assertEquals("http://127.0.0.1:1/gmc2", com.zalvovan.Configuration.getGMC2Url());
    }

    @Test
    public void valuesSetInTheCoreReadBackThroughTheFacade() {
        // This is the reverse direction. The core is written, and the facade getters must return
        // the same values, so they cannot be answering from values cached when the facade was last
        // set.
        com.zalvovan.Configuration.setGameCode("G2");
        com.zalvovan.Configuration.setZone("real");
        com.zalvovan.Configuration.setMarket("kakao");
        com.zalvovan.Configuration.setCustomLanguage("en");
        com.zalvovan.Configuration.setUseLog(false);
        com.zalvovan.Configuration.setUsePush(false);
        com.zalvovan.Configuration.setHttpTimeOutSec(12);
        com.zalvovan.Configuration.setLocalizedLevel("L3");
        com.zalvovan.Configuration.setGMC2Url("u2");

        assertEquals("G2", Configuration.getGameCode());
        assertEquals("real", Configuration.getZone());
        assertEquals("kakao", Configuration.getMarket());
        assertEquals("en", Configuration.getCustomLanguage());
        assertEquals(false, Configuration.getUseLog());
        assertEquals(false, Configuration.getUsePush());
        assertEquals(12, Configuration.getHttpTimeOutSec());
        assertEquals("L3", Configuration.getLocalizedLevel());
        assertEquals("u2", Configuration.getGMC2Url());
    }

    @Test
    public void languageReadsBackAndNullBecomesNone() {
        // The facade's Language.KOREAN must read back as the core enum's KOREAN, so the value
        // crosses over between the two Language types.
        Configuration.setLanguage(Configuration.Language.KOREAN);
        assertEquals(Configuration.Language.KOREAN, Configuration.getLanguage());
        assertEquals(com.zalvovan.Configuration.Language.KOREAN, com.zalvovan.Configuration.getLanguage());

        // Null is accepted and reads back as NONE rather than null, so code calling getLanguage
        // needs no null check after the language is cleared.
        Configuration.setLanguage(null);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
    }

    @Test
    public void setContextHandsTheApplicationContextToTheCore() {
        Application app = RuntimeEnvironment.getApplication();
        // The facade must return the very object it was given, as assertSame checks. The
        // ActivityManager singleton, however, is compared with app.getApplicationContext().
        Configuration.setContext(app);
        assertSame(app, Configuration.getContext());
        assertSame(app.getApplicationContext(), ActivityManager.getInstance().getApplicationContext());
    }
}
