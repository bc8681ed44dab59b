/*
 * Drives the load as a chain of callbacks, and subclasses supply the steps themselves. beginLoad
 * checks the SIM card, then the operator, then whether a phone number is needed; each positive
 * answer starts the next step, and most negative answers end the chain. isWIFI, set through
 * setWIFI, decides whether WIFI is closed before a WAP activation and reopened afterwards, and
 * whether the version is fetched straight away or after activating NET. Example, when a number is
 * needed and WIFI is open: closeWIFI, activateWAP, getNumber, reOpenWIFI, isWIFIAvailable,
 * getVersion, checkAutoLogin, then autoLogin or load.
 */
package com.dalretra.g3eye.model.load;

import android.util.Log;

import com.dalretra.wlan.protocol.HttpManager;

public abstract class LoadManager implements LoadHelper {
	
	
	private boolean isWIFI;

	@Override
	public void setTimeout(int connectTimeout, int connectTimes) {
		// These are static fields, so the values apply to every use of HttpManager, not just to
		// this loader.
		HttpManager.connectTimeout = connectTimeout;
		HttpManager.connectTimes = connectTimes;
	}

	public final void beginLoad() {
		Log.i("", "****************Load Start****************");
		checkSIMCard(new LoadCallback() {

			@Override
			public void positive() {
				checkOperator(new LoadCallback() {

					@Override
					public void positive() {
						checkIMSI();
					}

					// A negative answer from either check ends the load with no further step.
					@Override
					public void negative() {
						
					}
				});
			}

			@Override
			public void negative() {
			}

		});
	}

	private final void checkIMSI() {
		checkIMSINumber(new IMSINumberCallback() {

			@Override
			public void needGetNumber() {
				// The need for a number is recorded before WIFI is touched.
				saveGetNumberState(true);
				if(isWIFI){
					closeWIFI(new LoadCallback() {
						
						@Override
						public void positive() {
							Log.i("", "****************need number****************");
							loadActivateAPN(true);
						}

						@Override
						public void negative() {
							// If WIFI cannot be closed, it is reopened and the load stops.
							reOpenWIFI();
						}
					});
				}else{
					loadActivateAPN(true);
				}
			}

			@Override
			public void NoNeedGetNumber() {
				noNeedNum();
			}
		});
	}
	
	private final void noNeedNum(){
		Log.i("", "****************do not need number****************");
		if(isWIFI){
			// Without a number, an open WIFI allows the version to be fetched at once; otherwise
			// NET is activated first.
			getLoadVersion();
		}else{
			loadActivateAPN(false);
		}
	}
	
	public void setWIFI(boolean isWIFI){
		this.isWIFI = isWIFI;
	}

	private final void getLoadVersion() {
		getVersion(new LoadCallback() {
			@Override
			public void positive() {
				checkAutoLogin(new LoadCallback() {
					
					@Override
					public void positive() {
						autoLogin();
					}

					@Override
					public void negative() {
						load();
					}
				});
			}

			@Override
			public void negative() {
			}
		}, null);
	}
	
	
	private final void getLoadNumber() {
		getNumber(new LoadCallback() {
			@Override
			public void positive() {
				// After a number is obtained, WIFI is reopened if it was closed for this;
				// otherwise NET is activated for the version.
				if(isWIFI){
					reOpenWIFIVersion();
				}else{
					loadActivateAPN(false);
				}
			}
			
			private void reOpenWIFIVersion(){
				reOpenWIFI();
				isWIFIAvailable(new LoadCallback() {
					@Override
					public void positive() {
						getLoadVersion();
					}
					@Override
					public void negative() {
						
					}
				});
			}
			
			@Override
			public void negative() {
				// A failed number retrieval reopens WIFI if it was closed for it.
				if(isWIFI){
					reOpenWIFI();
				}
			}
		});
	}

	/**
	 * true activates WAP, which leads to number retrieval; false activates NET, which leads to the
	 * version.
	 */
	private final void loadActivateAPN(boolean isWAP) {
		if (isWAP) {
			activateWapNumber();
		} else {
			activateNetVersion();
		}
	}

	private final void activateWapNumber() {
		activateWAP(new LoadCallback() {
			@Override
			public void positive() {
				getLoadNumber();
			}

			@Override
			public void negative() {
				if(isWIFI){
					reOpenWIFI();
				}
			}
		});
	}

	private final void activateNetVersion() {
		activateNET(new LoadCallback() {
			@Override
			public void positive() {
				getLoadVersion();
			}

			@Override
			public void negative() {
			}
		});
	}

}
