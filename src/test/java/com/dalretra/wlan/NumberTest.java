/*
 * Exercises the phone-number chain apart from the splash. It covers PhoneNumberManager's run on
 * the test SDK, the number gateway reached through NetManager with and without a subscriber, the
 * loader's report of that failure, and SimCard with no SIM. Answers come on other threads, so each
 * test gathers them in thread-safe queues and lists and polls with a time limit.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalretra.g3eye.model.load.LoadGhome;
import com.dalretra.g3eye.model.load.LoadHelper;
import com.dalretra.g3eye.model.load.Msg;
import com.dalretra.g3eye.net.NetHelper;
import com.dalretra.g3eye.net.NetManager;
import com.dalretra.host.Phone;
import com.dalretra.stubs.Stubs;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.tel.PhoneNumberManager;
import com.dalretra.wlan.utils.SharedDB;
import com.dalretra.wlan.utils.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The phone-number chain and the number gateway, as SplashActivity drives them. */
@RunWith(RobolectricTestRunner.class)
public class NumberTest extends OnPhone {
	@Test
	public void theChainEndsAtApnActivationOnThisSdk() throws Exception {
		Phone phone = new Phone();
		PhoneNumberManager manager = PhoneNumberManager.getInstance(phone.app);
		manager.init(ConfigManager.getInstance(phone.app));
		manager.setTimeout(10000, 3);
		final List<Msg> ok = new CopyOnWriteArrayList<Msg>();
		final BlockingQueue<Msg> errors = new ArrayBlockingQueue<Msg>(4);
		manager.start(new LoadHelper.LoadMessageCallback() {
			public void okMsg(Msg msg) {
				ok.add(msg);
			}

			public void ErrMsg(Msg msg) {
				errors.add(msg);
			}
		});
		// Waits up to 20 seconds for the chain's end, which comes as an error; a null would make
		// the next line throw.
		Msg end = errors.poll(20, TimeUnit.SECONDS);
		assertEquals(LoadHelper.LoadErrInfo.LOAD_ACTIVATE_APN_ERR, end.getMsgId());
		// The message is the same count that was given as setTimeout's second argument.
		assertEquals("3", end.getMessage());
		// The chain first reported that it was getting the number, yet none was stored.
		assertEquals(LoadHelper.LoadInfo.LOAD_GETTING_NUMBER, ok.get(0).getMsgId());
		assertEquals("", ConfigManager.getInstance(phone.app).get("phoneNumber"));
	}

	@Test
	public void theGatewayAnswersTheNumberOnTheLine() throws Exception {
		new Phone();
		final BlockingQueue<String> numbers = new ArrayBlockingQueue<String>(1);
		new NetManager(null).getMobileNumber(new NetHelper.NumberCallback() {
			public void getNumber(String number) {
				numbers.add(number);
			}

			public void getNumberFail() {
				numbers.add("fail");
			}
		});
		assertEquals(Phone.NUMBER, numbers.poll(20, TimeUnit.SECONDS));
		// The stub log records both the request line and the host header the gateway request
		// carried.
		assertTrue(Stubs.log.contains("GET 10.0.0.172/spi/getmobile.do (X-Online-Host: mobile-gateway.example)"));

		// With no subscriber on the stub gateway, the lookup ends in getNumberFail.
		Stubs.gateway.subscriber = null;
		new NetManager(null).getMobileNumber(new NetHelper.NumberCallback() {
			public void getNumber(String number) {
				numbers.add(number);
			}

			public void getNumberFail() {
				numbers.add("fail");
			}
		});
		assertEquals("fail", numbers.poll(20, TimeUnit.SECONDS));

		// The loader is told, so it can reopen Wi-Fi.
		LoadGhome load = new LoadGhome(RuntimeEnvironment.getApplication());
		// The subscriber is still absent, so the loader's own number step must end in negative.
		load.getNumber(new LoadHelper.LoadCallback() {
			public void positive() {
				numbers.add("positive");
			}

			public void negative() {
				numbers.add("negative");
			}
		});
		assertEquals("negative", numbers.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void aSimWithoutAnIdCountsAsChangedAndTheIdStoreTakesAClass() throws Exception {
		Phone phone = new Phone();
		LaunchTest.saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		// The number was saved under an id and then the SIM is removed, so the check sees a
		// change.
		phone.sim(false, null);
		assertTrue(SimCard.getInstance(phone.app).isSimCardUUIDChanged());
		SharedDB store = new SharedDB(phone.app, "sim_card", Context.MODE_PRIVATE);
		// The store writes a Class value and reads back its name as a string.
		store.putValue("sim_card_class", String.class);
		assertEquals("java.lang.String", store.getValue("sim_card_class", ""));
	}
}
