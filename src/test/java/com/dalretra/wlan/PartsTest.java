/*
 * Calls components that no screen uses yet, straight through their public methods. It covers
 * TaskEngine's priority and stop handling, HttpManager fetching again after a broken reply from a
 * local socket server, and DataManagerRegistry's ordered, de-duplicated callbacks. It also covers
 * TimePickerView's minute wheel, a demo activity, NetManager fetches from stub servers, LoginGhome
 * on mobile data and on Wi-Fi, the proxy lookup, and the portal protocol. Answers go into bounded
 * blocking queues polled with a timeout, so a missing answer shows as null instead of hanging the
 * test.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalretra.g3eye.model.load.Msg;
import com.dalretra.g3eye.model.login.LoginGhome;
import com.dalretra.g3eye.model.login.LoginHelper;
import com.dalretra.g3eye.model.login.LoginPara;
import com.dalretra.g3eye.net.GPRSInfo;
import com.dalretra.g3eye.net.NetHelper;
import com.dalretra.g3eye.net.NetManager;
import com.dalretra.g3eye.net.PublicVideo;
import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.host.Phone;
import com.dalretra.net.manager.DataManagerRegistry;
import com.dalretra.net.manager.INetManager;
import com.dalretra.stubs.Stubs;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.net.BusinessObject;
import com.dalretra.wlan.net.TaskEngine;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.ProxyFormInfo;
import com.dalretra.wlan.protocol.ProxyUserInfo;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.timer.TimePickerView;
import com.dalretra.wlan.utils.MyResource;
import com.dalretra.wlan.widget.ProgressBarDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Parts no screen reaches yet, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends OnPhone {
	@Test
	public void aHigherPriorityTaskFreezesTheRunningOne() throws Exception {
		Phone phone = new Phone();
		// One latch holds every task inside run until the test has checked the states; counting it
		// down lets them all return.
		final CountDownLatch release = new CountDownLatch(1);
		final BlockingQueue<String> ran = new ArrayBlockingQueue<String>(8);
		// Each task says it runs, then waits until the state is checked: once the higher-priority
		// task ends, the frozen one is scheduled again.
		class Waits implements Runnable {
			final String name;

			Waits(String name) {
				this.name = name;
			}

			public void run() {
				ran.add(name);
				try {
					// The wait is bounded so a task still ends if the test fails before countDown.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		BusinessObject low = new BusinessObject("low", 1, new Waits("low"));
		BusinessObject high = new BusinessObject("high", 5, new Waits("high"));
		TaskEngine engine = TaskEngine.getInstance(phone.app);
		engine.addTask(low);
		// On an empty engine the low task starts at once.
		assertEquals("low", ran.poll(5, TimeUnit.SECONDS));
		long highId = engine.addTask(high);
		// Priority 5 starts while priority 1 has not yet returned from run, and the low task is
		// then marked frozen.
		assertEquals("high", ran.poll(5, TimeUnit.SECONDS));
		assertEquals(TaskEngine.Task.STATE_FROST, low.getmState());
		// At this point no task holds the id one past the newest, so the engine refuses it.
		assertTrue(!engine.handTask(highId + 1, TaskEngine.Task.STATE_STOP));
		// A task stopped while it waits in the ready queue never runs.
		BusinessObject later = new BusinessObject("later", 1, new Waits("later"));
		// The new task waits behind the running ones, so stopping it succeeds and its Runnable
		// never adds "later".
		assertTrue(engine.handTask(engine.addTask(later), TaskEngine.Task.STATE_STOP));
		release.countDown();
		// After the release, low's Runnable is run a second time, adding "low" again. Nothing else
		// runs in the next 2 seconds.
		assertEquals("low", ran.poll(5, TimeUnit.SECONDS));
		assertEquals(null, ran.poll(2, TimeUnit.SECONDS));
		assertEquals(TaskEngine.Task.STATE_STOP, later.getmState());
	}

	@Test
	public void aReplyBrokenOffIsFetchedAgain() throws Exception {
		new Phone();
		// Port 0 takes any free port, bound to the loopback address only.
		final ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		// Every other reply breaks off in its body; the one after it is whole.
		new Thread() {
			public void run() {
				try {
					for (int n = 0;; n++) {
						Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						int length = 0;
						// Reads the request headers up to the blank line, keeping Content-Length
						// so the body can be skipped.
						for (String line; !(line = in.readLine()).isEmpty();) {
							if (line.toLowerCase().startsWith("content-length:")) {
								length = Integer.parseInt(line.substring(15).trim());
							}
						}
						in.skip(length);
						// Even connections get a chunked reply whose second size line is not hex
						// and which never ends, so the body breaks off. Odd ones get a whole
						// 5-byte body.
						s.getOutputStream().write((n % 2 == 0 ? "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nab\r\nzz\r\n"
								: "HTTP/1.0 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello").getBytes("ISO-8859-1"));
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/reply";
		HttpManager http = new HttpManager();
		try {
			// Each call must end with the whole body. The first call surely meets a broken reply,
			// since connection 0 breaks, so it must fetch again.
			assertEquals("hello", new String(http.doGet(url)));
			assertEquals("hello", new String(http.doPost(url, "<a/>".getBytes(), null)));
			assertEquals("hello", new String(http.doPost2(url, "<a/>".getBytes(), null).first));
		} finally {
			// Closing the server makes accept throw, which ends the loop in the server thread.
			server.close();
		}
	}

	@Test
	public void registeredManagersAreToldInOrderOnce() throws Exception {
		Phone phone = new Phone();
		final List<String> calls = new ArrayList<String>();
		class Manager implements INetManager {
			final String name;

			Manager(String name) {
				this.name = name;
			}

			public void onInit(Context c) {
				calls.add("init " + name);
			}

			public void onSave(Context c) {
				calls.add("save " + name);
			}
		}
		Manager a = new Manager("a");
		DataManagerRegistry registry = DataManagerRegistry.getInstance();
		registry.registerDataManager(a);
		registry.registerDataManager(new Manager("b"));
		// Registering a again adds nothing.
		registry.registerDataManager(a);
		registry.onInit(phone.app);
		registry.onSave(phone.app);
		// Each manager is called once in registration order, and every onInit comes before any
		// onSave.
		assertEquals("[init a, init b, save a, save b]", calls.toString());
	}

	@Test
	public void aDragTurnsTheMinuteWheel() throws Exception {
		Phone phone = new Phone();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TimePickerView picker = new TimePickerView(host);
		host.setContentView(picker);
		// A 150-pixel-high picker gives the wheels real sizes, so the drag below is measured in
		// full rows instead of the 1-pixel minimum.
		picker.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 320, 150);
		picker.setCurrentMinute(10);
		View minutes = picker.findViewById(R.id.minutes);
		minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 40, 0));
		minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 40, 0));
		// The 60-pixel upward drag moved two rows, from 10 to 12, which fits rows of 30 pixels in
		// a 150-high wheel.
		assertEquals(12, picker.getCurrentMinute());
		picker.setCurrentSecond(61);
		// 61 reads back as 1, that is 61 modulo 60.
		assertEquals(1, picker.getCurrentSecond());
	}

	@Test
	public void theProgressBarDemoOpensOnItsLayout() throws Exception {
		new Phone();
		Activity demo = Robolectric.buildActivity(ProgressBarDemo.class).setup().get();
		// Only checks that the activity set its layout, through one of that layout's views.
		assertNotNull(demo.findViewById(R.id.progtessBer_btn_id2));
	}

	@Test
	public void versionFlowAndVideoAreFetchedFromTheirServers() throws Exception {
		Phone phone = new Phone();
		final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);
		NetManager net = new NetManager(phone.app);
		net.checkVersion(Phone.NUMBER, new NetHelper.VersionCallback() {
			public void getVersion() {
				answers.add("version");
			}

			public void getVersionFail() {
				answers.add("no version");
			}
		});
		assertEquals("version", answers.poll(20, TimeUnit.SECONDS));
		// After the version answer, MyResource holds update type 1 and the stub's release address.
		assertEquals(1, MyResource.updatetype);
		assertEquals(Stubs.g3v.releaseUrl, MyResource.updateRealUrl);

		// Records 12 used on the number at the stub; the flow reply then reads 30 in all and 18
		// left.
		Stubs.g3v.use(Phone.NUMBER, 12);
		net.checkFlow(new NetHelper.FlowCallback() {
			public void getFlow(List<GPRSInfo> infos) {
				answers.add(infos.get(0).getAllFlu() + "/" + infos.get(0).getLeftFlu());
			}

			public void getFlowFail() {
				answers.add("no flow");
			}
		}, Phone.NUMBER);
		assertEquals("30/18", answers.poll(20, TimeUnit.SECONDS));

		net.getPublicVideo(new NetHelper.VideoCallback() {
			public void getVideo(ArrayList<PublicVideo> videos) {
				answers.add(videos.size() + " " + videos.get(0).getName());
			}

			public void getVideoFail() {
				answers.add("no video");
			}
		});
		// Two videos, the first with the name the stub gives it.
		assertEquals("2 新闻频道", answers.poll(20, TimeUnit.SECONDS));
	}

	/** A login for number with its callbacks, as a caller sets one up; each answer goes to answers. */
	static LoginGhome login(Phone phone, String number, final BlockingQueue<Object> answers) {
		// Every callback adds to the same queue, so a test polls either a LoginPara or a Msg and
		// casts it.
		LoginGhome login = new LoginGhome(phone.app);
		login.setConfiguration(ConfigManager.getInstance(phone.app));
		UserInfo user = new UserInfo();
		user.setUserNumer(number);
		user.setPassword("123456");
		login.setUserInfo(user);
		login.setLoginCallback(new LoginHelper.LoginCallback() {
			public void startLogin(LoginPara loginPara) {
				answers.add(loginPara);
			}
		});
		login.setLoginMessage(new LoginHelper.LoginMessageCallback() {
			public void ErrMsg(Msg msg) {
				answers.add(msg);
			}

			public void okMsg(Msg msg) {
				answers.add(msg);
			}
		});
		return login;
	}

	@Test
	public void onMobileDataTheLoginEndsInItsApnFailure() throws Exception {
		Phone phone = new Phone();
		BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);
		login(phone, Phone.NUMBER, answers).loginStart();
		Msg msg = (Msg) answers.poll(20, TimeUnit.SECONDS);
		// On mobile data the login ends in its network error, and nothing else follows within 2
		// seconds.
		assertEquals(LoginHelper.LoginErrInfo.LOGIN_NET_ERR, msg.getMsgId());
		assertEquals(null, answers.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void onWifiTheLoginStartsWithTheProxyOfTheNumbersDeviceElseTheSavedOne() throws Exception {
		Phone phone = new Phone();
		phone.joinWifi("houfufei");
		ConfigManager config = ConfigManager.getInstance(phone.app);
		// Turns the proxy setting on and registers a device with that proxy address for the number
		// at the stub config service.
		config.saveBoolean("isproxy", true);
		config.commit();
		Stubs.configService.register(Phone.NUMBER, "gh-0001", "10.2.0.1");
		BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);
		login(phone, Phone.NUMBER, answers).loginStart();
		LoginPara para = (LoginPara) answers.poll(20, TimeUnit.SECONDS);
		assertEquals("10.2.0.1", para.getProxyAdd());
		assertEquals(1, para.getWifiState());

		login(phone, "13900000000", answers).loginStart();
		assertEquals("10.2.0.1", ((LoginPara) answers.poll(20, TimeUnit.SECONDS)).getProxyAdd());
	}

	@Test
	public void theProxyIsTheOneOfTheNumbersDevice() throws Exception {
		Phone phone = new Phone();
		Stubs.configService.register(Phone.NUMBER, "gh-0002", "10.2.0.2");
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
		NetHelper.ProxyCallback callback = new NetHelper.ProxyCallback() {
			public void getProxy(String proxy) {
				answers.add(proxy);
			}

			public void getProxyFail() {
				answers.add("no proxy");
			}
		};
		new NetManager(phone.app).getProxy(callback, Phone.NUMBER);
		assertEquals("10.2.0.2", answers.poll(20, TimeUnit.SECONDS));
		new NetManager(phone.app).getProxy(callback, "13900000000");
		// For an unregistered number getProxy reports failure; only the login above falls back to
		// a saved proxy.
		assertEquals("no proxy", answers.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void theProbeFindsThePortalsLoginForm() throws Exception {
		new Phone();
		WLanProxyProtocol.getInstance().GetActionUrl();
		// GetActionUrl stores the form's action in the ProxyFormInfo singleton, which is read back
		// here.
		assertEquals("http://portal.wlan.example/portal/login", ProxyFormInfo.getInstance().GetAction());
	}

	@Test
	public void aFreeAccountLogsInOnThePortal() throws Exception {
		new Phone();
		WLanProxyProtocol proxy = WLanProxyProtocol.getInstance();
		// Fetches a free account for the number. The login form is then parsed from a fetched
		// page, the connect URL is requested, and the result page, decoded as GB2312, must parse
		// to "0". Finally, the stub portal must show that user as logged in.
		assertTrue(proxy.GetUserInfo(null, Phone.NUMBER, "60"));
		proxy.ParseFormForAction(HttpManager.getRequest("http://www.baidu.com"));
		byte[] page = HttpManager.getInstance().doGet(proxy.GetConnectUrl());
		assertEquals("0", proxy.ParseLoginResult(new String(page, "GB2312")));
		assertEquals(ProxyUserInfo.getInstance().GetUserName(), Stubs.portal.loggedIn());
	}
}
