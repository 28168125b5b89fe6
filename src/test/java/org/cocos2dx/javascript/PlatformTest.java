/*
 * Tests the sign-in, role report and payment bridge in UnisonActivity against the platform SDK
 * singleton. Test switches on the singleton make sign-in fail or payments succeed. Each result
 * reaches the script as a RITAIPWRD.* call, read after idle().
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.cocos2dx.javascript.UnisonActivityTest.scripts;
import static org.junit.Assert.*;


import com.ritai.pwrd.sdk.RITAIPWRDPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private final UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
	private final RITAIPWRDPlatform sdk = RITAIPWRDPlatform.getInstance();

	@After
	public void unpaidAndSigningIn() {
		sdk.setSignInFailsForTest(false);
		sdk.setPaysForTest(false);
	}

	@Test
	public void signInTellsTheScriptAndTheRoleIsReportedOncePerLogin() {
		UnisonActivity.login();
		idle();
		assertTrue(UnisonActivity.isLogin());
		assertFalse(UnisonActivity.getPlayerId().isEmpty());
		assertFalse(UnisonActivity.getGameToken().isEmpty());
		// A plain login signs in as a guest with no Facebook id.
		assertEquals("Guest", UnisonActivity.getGameUserName());
		assertEquals("guest", UnisonActivity.getLoginStatus());
		assertEquals("", UnisonActivity.getFacebookID());
		// Earlier tests may already have reported roles, so only entries past this count are
		// compared.
		int reported = sdk.reportedRoles.size();
		// The identical second report of id1 is dropped, and id2 is reported. Each login or
		// fastStartGame adds one script call: two successes, then two errors once sign-in fails.
		UnisonActivity.loginSuccess("id1", "name", "s1", "server", 10, 2);
		UnisonActivity.loginSuccess("id1", "name", "s1", "server", 10, 2);
		UnisonActivity.fastStartGame();
		UnisonActivity.loginSuccess("id2", "name", "s1", "server", 11, 2);
		sdk.setSignInFailsForTest(true);
		UnisonActivity.fastStartGame();
		UnisonActivity.login();
		idle();
		assertEquals(List.of("id1,name,s1,server,10,2", "id2,name,s1,server,11,2"), sdk.reportedRoles.subList(reported, sdk.reportedRoles.size()));
		assertEquals(List.of("RITAIPWRD.loginSuccess()", "RITAIPWRD.loginSuccess()", "RITAIPWRD.loginError()", "RITAIPWRD.loginError()"), scripts());
	}

	@Test
	public void showUserSignsOutAndTheLobbyLogsOut() {
		UnisonActivity.login();
		UnisonActivity.showUser();
		idle();
		assertFalse(UnisonActivity.isLogin());
		// showUser signs out, and the second script call sends the lobby logout with an empty echo
		// token.
		assertEquals("Fw.Network.NetworkManager.getInstance().send({PacketType:Define.PacketType.LOBBY_LOGOUT,echoToken:''});", scripts().get(1));
	}

	@Test
	public void purchaseIsUnpaidUnlessTheStandInPays() {
		// The first payment fails and the second, with payments switched on, succeeds; both
		// results appear in call order.
		UnisonActivity.payOrderForm("o1", "p1", "120");
		sdk.setPaysForTest(true);
		UnisonActivity.payOrderForm("o1", "p1", "120");
		idle();
		assertEquals(List.of("RITAIPWRD.payError()", "RITAIPWRD.paySuccess()"), scripts());
	}
}
