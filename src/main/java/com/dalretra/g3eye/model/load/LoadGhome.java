/*
 * Implements the load steps that LoadManager chains together, using APN, WIFI and net helpers
 * built in the constructor. Each step reports its outcome through a LoadCallback (positive or
 * negative) and posts progress or error codes as Msg objects to the optional LoadMessageCallback.
 * APN activation answers later: activateNET and activateWAP store their callback in the
 * loadCallback field, and apnNotifier answers whichever callback was stored last. setConfiguration
 * must be called before checkIMSINumber, getVersion, getNumber or saveGetNumberState, and
 * setUserInfo before checkAutoLogin, because those use the fields directly.
 */
package com.dalretra.g3eye.model.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.g3eye.net.NetHelper;
import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.g3eye.net.apn.APN;
import com.dalretra.g3eye.net.apn.APNHelper;
import com.dalretra.g3eye.net.apn.APNNotifier;
import com.dalretra.g3eye.net.wifi.WIFIHelper;
import com.dalretra.utils.ConfigManager;
import com.dalretra.utils.UtilFactory;

public class LoadGhome extends LoadManager {
	private APNHelper apnHelper;

	private WIFIHelper wifiHelper;

	private NetHelper netHelper;

	private UserInfo user;

	private LoadCallback loadCallback;

	private LoadMessageCallback loadMessageCallback;

	private ConfigManager configuration;

	private boolean needNumber = false;

	private final Context context;

	public LoadGhome(Context context) {
		this.context = context;
		initNetHelper();
	}

	private void initNetHelper() {
		apnHelper = UtilFactory.createAPNHelper(context);
		wifiHelper = UtilFactory.createWIFIHelper(context);
		netHelper = UtilFactory.createNetHelper(context);
		// apnNotifier is already set here, because field initializers run before the constructor
		// body.
		apnHelper.setOnNotiferListener(apnNotifier);
		// WIFI state is read once, at construction; LoadManager uses it to decide whether to close
		// and later reopen WIFI.
		setWIFI(wifiHelper.isWIFIOpen());
	}

	@Override
	public void load() {
		// Only LOAD_TO_LOGIN is posted; the screen change is left to the message receiver.
		if (loadMessageCallback != null) {
			loadMessageCallback.okMsg(new Msg(LoadInfo.LOAD_TO_LOGIN));
		}
	}

	@Override
	public void startLoad() {
		// beginLoad runs on a new thread, so the first steps and their callbacks do not run on the
		// caller's thread.
		new Thread(new Runnable() {
			public void run() {
				beginLoad();
			}
		}).start();
	}

	@Override
	public void setConfiguration(ConfigManager configuration) {
		this.configuration = configuration;
	}

	@Override
	public void checkIMSINumber(IMSINumberCallback imsiNumberCallback) {
		// Only whether an imsi and phoneNumber are stored is logged; this always sets needNumber
		// and answers needGetNumber.
		String imsi = configuration.get("imsi");
		String phoneNumber = configuration.get("phoneNumber");
		Log.i("", "---------imsi=" + !TextUtils.isEmpty(imsi) + "-phoneNumber=" + !TextUtils.isEmpty(phoneNumber));
		needNumber = true;
		imsiNumberCallback.needGetNumber();
	}

	@Override
	public void getVersion(LoadCallback loadCallback, String number) {
		// Neither loadCallback nor number is used: only LOAD_GETTING_VERSION is posted, and the
		// callback is never answered.
		Log.i("dalretra", "---number=" + !TextUtils.isEmpty(configuration.get("phoneNumber")) + "--!!!");
		if (loadMessageCallback != null) {
			loadMessageCallback.okMsg(new Msg(LoadInfo.LOAD_GETTING_VERSION));
		}

	}

	@Override
	public void setLoadMessage(LoadMessageCallback loadMessageCallback) {
		this.loadMessageCallback = loadMessageCallback;

	}

	@Override
	public void setUserInfo(UserInfo user) {
		this.user = user;
	}

	@Override
	public void activateNET(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
		// The result arrives later in apnNotifier, which answers the loadCallback stored above.
		apnHelper.activateApn(new APN(apnHelper.getDefaultNetAPN()));
	}

	@Override
	public void activateWAP(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
		if (loadMessageCallback != null) {
			// LOAD_GETTING_NUMBER is posted before activation because a WAP activation leads on to
			// getNumber.
			loadMessageCallback.okMsg(new Msg(LoadInfo.LOAD_GETTING_NUMBER));
		}
		apnHelper.activateApn(new APN(APN.APNType.CMWAP));
	}

	@Override
	public void checkSIMCard(LoadCallback loadCallback) {
		if (apnHelper.hasSIMCard()) {
			loadCallback.positive();
		} else {
			if (loadMessageCallback != null) {
				loadMessageCallback.ErrMsg(new Msg(LoadErrInfo.LOAD_NO_SIM_ERR,
						500L));
			}
			loadCallback.negative();
		}
	}

	@Override
	public void getNumber(final LoadCallback loadCallback) {
		netHelper.getMobileNumber(new NetHelper.NumberCallback() {

			@Override
			public void getNumber(String number) {
				// A null or empty number posts LOAD_PHONE_NULL_ERR and answers negative().
				if (number == null || "".equals(number)) {
					if (loadMessageCallback != null) {
						loadMessageCallback.ErrMsg(new Msg(
								LoadErrInfo.LOAD_PHONE_NULL_ERR, 500L));
					}
					loadCallback.negative();
				} else {
					// The same number is stored under both keys, along with the current IMSI, and
					// committed before positive() lets the chain go on.
					configuration.save("phoneNumber", number);
					configuration.save("simPhoneNumber", number);
					configuration.save("imsi", apnHelper.getIMSI());
					configuration.commit();
					loadCallback.positive();
					if (loadMessageCallback != null) {
						loadMessageCallback.okMsg(new Msg(
								LoadInfo.LOAD_GETTING_VERSION));
					}
				}
			}

			@Override
			public void getNumberFail() {
				if (loadMessageCallback != null) {
					loadMessageCallback.ErrMsg(new Msg(
							LoadErrInfo.LOAD_PHONE_NULL_ERR, 500L));
				}
				loadCallback.negative();
			}

		});

	}

	@Override
	public void closeWIFI(final LoadCallback loadCallback) {
		wifiHelper.closeWIFI(new WIFIHelper.WIFICallback() {

			@Override
			public void wifiClose() {
				Log.i("", "---WIFI is colsed");
				loadCallback.positive();
			}

			@Override
			public void wifiCloseFail() {
				// negative() makes LoadManager reopen WIFI if it was open at the start.
				loadCallback.negative();
				if (loadMessageCallback != null) {
					loadMessageCallback
							.okMsg(new Msg(LoadErrInfo.LOAD_ACTIVATE_APN_ERR));
				}
			}
		});
	}

	@Override
	public void checkAutoLogin(LoadCallback loadCallback) {
		// Only the text "true", in any letter case, counts; any other value, including null,
		// answers negative.
		if ("true".equalsIgnoreCase(user.getRemAutoLogin())) {
			Log.i("", "------------------autoLogin------------------");
			loadCallback.positive();
		} else {
			loadCallback.negative();
		}
	}

	@Override
	public void autoLogin() {
		if (loadMessageCallback != null) {
			loadMessageCallback.okMsg(new Msg(LoadInfo.LOAD_AUTO_LOGIN));
		}
	}

	/**
	 * Routes APN results by type to the stored loadCallback. APN types not named in a switch are
	 * ignored and leave the callback unanswered.
	 */
	private final APNNotifier apnNotifier = new APNNotifier() {

		@Override
		public void apnAvailable(APN apn) {
			switch (apn.getApnType()) {
			case CMNET:
			case UNICOM_3GNET:
			case CT_CTNET:
				Log.i("", "------------ NET OK!!!");
				if (loadCallback != null) {
					loadCallback.positive();
				}
				break;
			case CMWAP:
				Log.i("", "---------- WAP OK!!!");
				if (loadCallback != null) {
					loadCallback.positive();
				}
				break;
			}
		}

		@Override
		public void apnNotAvailable(APN apn, int code) {
			switch (apn.getApnType()) {
			case CMNET:
			case CMWAP:
			case UNICOM_3GNET:
			case CT_CTNET:
				Log.i("", "------------Activate APN Fail");
				if (loadCallback != null) {
					loadCallback.negative();
				}
				if (loadMessageCallback != null) {
					Msg msg = new Msg(LoadErrInfo.LOAD_ACTIVATE_APN_ERR);
					// The failure code is passed on as the message text, so the receiver can show
					// it.
					msg.setMessage("" + code);
					loadMessageCallback.ErrMsg(msg);
				}
				break;
			}
		}

		@Override
		public void apnNotAvailable(APN apn) {
			switch (apn.getApnType()) {
			case CMNET:
			case CMWAP:
			case UNICOM_3GNET:
			case CT_CTNET:
				Log.i("", "------------Activate APN Fail");
				if (loadCallback != null) {
					loadCallback.negative();
				}
				if (loadMessageCallback != null) {
					loadMessageCallback.ErrMsg(new Msg(
							LoadErrInfo.LOAD_ACTIVATE_APN_ERR));
				}
				break;
			}
		}

	};

	@Override
	public void reOpenWIFI() {
		wifiHelper.reOpenWIFI();
	}

	@Override
	public void isWIFIAvailable(final LoadCallback loadCallback) {
		wifiHelper.isWIFIAvailable(new WIFIHelper.WIFIStateCallback() {

			@Override
			public void wifiOK() {
				loadCallback.positive();
			}

			@Override
			public void wifiFail() {
				loadCallback.negative();
			}
		});
	}

	@Override
	public void checkOperator(final LoadCallback loadCallback) {
		apnHelper.checkOperator(new APNHelper.OperatorCallback() {
			// Only China Mobile continues the load.
			@Override
			public void onChinaMobile() {
				loadCallback.positive();
			}

			@Override
			public void onChinaUnicom() {
				// Unicom and Telecom post LOAD_NO_MOBILE but never answer loadCallback, so the
				// load stops here.
				if (loadMessageCallback != null) {
					loadMessageCallback.ErrMsg(new Msg(
							LoadErrInfo.LOAD_NO_MOBILE, 500L));
				}
			}

			@Override
			public void onChinaTelecom() {
				if (loadMessageCallback != null) {
					loadMessageCallback.ErrMsg(new Msg(
							LoadErrInfo.LOAD_NO_MOBILE, 500L));
				}
			}
		});
	}

	@Override
	public void saveGetNumberState(boolean isGetNumber) {
		// Stored as the text "true" or "false", not as a boolean.
		configuration
				.save("get_phone_state", isGetNumber ? "true" : "false");
		configuration.commit();
	}

}
